/*
 * Checks division that rounds in a chosen RoundingMode, for int and for BigInteger. A table gives
 * the expected quotient in seven modes for ties, non-ties, a negative dividend and an exact case.
 * Further checks cover UNNECESSARY, a zero divisor and a dividend far beyond long range.
 */
package math.round;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;
import java.math.RoundingMode;
import org.junit.Test;

public class RoundedDivisionTest {

  @Test
  public void intDivisionRoundsEachModeForBothSigns() {
    // p, q, then the expected quotient for DOWN, UP, CEILING, FLOOR, HALF_UP, HALF_DOWN, HALF_EVEN
    int[][] cases = {
      {7, 2, 3, 4, 4, 3, 4, 3, 4},
      {-7, 2, -3, -4, -3, -4, -4, -3, -4},
      {5, 2, 2, 3, 3, 2, 3, 2, 2},
      {-8, 3, -2, -3, -2, -3, -3, -3, -3},
      {6, 3, 2, 2, 2, 2, 2, 2, 2},
    };
    RoundingMode[] modes = {
      RoundingMode.DOWN, RoundingMode.UP, RoundingMode.CEILING, RoundingMode.FLOOR,
      RoundingMode.HALF_UP, RoundingMode.HALF_DOWN, RoundingMode.HALF_EVEN
    };
    // Traced rows: -8/3 is about -2.67, not a tie, so every HALF mode gives -3, DOWN and CEILING
    // give -2, and UP and FLOOR give -3. The row 5/2 is a tie, where HALF_EVEN picks the even 2.
    for (int[] c : cases) {
      for (int m = 0; m < modes.length; m++) {
        assertEquals(c[0] + "/" + c[1] + " " + modes[m], c[m + 2],
            IntMath.divideRounded(c[0], c[1], modes[m]));
      }
    }
    assertEquals(3, IntMath.divideRounded(6, 2, RoundingMode.UNNECESSARY));
  }

  @Test
  public void intDivisionRefusesInexactUnnecessaryAndZeroDivisor() {
    // 7/2 is inexact, so UNNECESSARY throws instead of rounding, while the exact 6/2 above returns
    // 3.
    assertThrows(ArithmeticException.class,
        () -> IntMath.divideRounded(7, 2, RoundingMode.UNNECESSARY));
    assertThrows(ArithmeticException.class,
        () -> IntMath.divideRounded(7, 0, RoundingMode.DOWN));
  }

  @Test
  public void bigIntegerDivisionRounds() {
    BigInteger big = BigInteger.TEN.pow(30);
    assertEquals(BigInteger.valueOf(4),
        BigIntMath.divideRounded(BigInteger.valueOf(7), BigInteger.valueOf(2), RoundingMode.HALF_EVEN));
    assertEquals(BigInteger.valueOf(-4),
        BigIntMath.divideRounded(BigInteger.valueOf(-7), BigInteger.valueOf(2), RoundingMode.FLOOR));
    // 10^30 leaves remainder 1 when divided by 3, so CEILING gives the truncated quotient plus
    // one.
    assertEquals(big.divide(BigInteger.valueOf(3)).add(BigInteger.ONE),
        BigIntMath.divideRounded(big, BigInteger.valueOf(3), RoundingMode.CEILING));
    assertThrows(ArithmeticException.class,
        () -> BigIntMath.divideRounded(BigInteger.valueOf(7), BigInteger.valueOf(2), RoundingMode.UNNECESSARY));
    assertThrows(ArithmeticException.class,
        () -> BigIntMath.divideRounded(BigInteger.ONE, BigInteger.ZERO, RoundingMode.DOWN));
  }
}
