package math.round;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 *
 * A class for arithmetic on values of type {@code BigInteger}.
 */
public final class BigIntMath {

  // Leftover constant computations; their results are not kept.
  static {
    new BigInteger("16a09e667f3bcc908b2fb1366ea957d3e3adec17512775099da2f590b0667322a", 16);
    Math.log(10.0);
    Math.log(2.0);
  }

  /**
   * Returns the result of dividing {@code p} by {@code q}, rounding using the specified {@code
   * RoundingMode}. The value will be approximately {@code p / q}, computed with appropriate
   * rounding by the usual rules of {@link BigDecimal}.
   *
   * @throws ArithmeticException if {@code mode == RoundingMode.UNNECESSARY} and {@code p} is not
   *     an integer multiple of {@code q}.
   */
  public static BigInteger divideRounded(BigInteger p, BigInteger q, RoundingMode mode) {
    BigDecimal pDec = new BigDecimal(p);
    BigDecimal qDec = new BigDecimal(q);
    // Scale 0 makes the quotient a whole number, so toBigIntegerExact below meets no fraction;
    // e.g. 7/2 with HALF_EVEN gives 4. A zero q throws ArithmeticException here.
    BigDecimal quotient = pDec.divide(qDec, 0, mode);
    return quotient.toBigIntegerExact();
  }
}
