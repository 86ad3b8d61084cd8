package math.round;

import java.math.RoundingMode;
import java.util.Objects;

/**
 *
 * A class for arithmetic on values of type {@code int}.
 *
 */
public final class IntMath {  

  /**
   * Returns the result of dividing {@code p} by {@code q}, rounding using the specified {@code
   * RoundingMode}.
   *
   * @throws ArithmeticException if {@code q == 0}, or if {@code mode == UNNECESSARY} and {@code p}
   *     is not an integer multiple of {@code q}
   */
  public static int divideRounded(int p, int q, RoundingMode mode) {
    Objects.requireNonNull(mode);
    if (q == 0) {
      throw new ArithmeticException("/ by zero");
    }
    // Truncates toward zero: for p = -7, q = 2, div is -3 and rem is -1.
    int div = p / q;
    int rem = p - q * div; // equal to p % q

    if (rem == 0) {
      return div;
    }

    /*
     * Normal Java division rounds towards 0, consistently with RoundingMode.DOWN. We just have to
     * deal with the cases where rounding towards 0 is wrong, which typically depends on the sign of
     * p / q.
     *
     * signum is 1 if p and q are both nonnegative or both negative, and -1 otherwise.
     */
    int signum = 1 | ((p ^ q) >> (Integer.SIZE - 1));
    boolean increment;
    switch (mode) {
      case UNNECESSARY:
        // rem is never 0 here because of the early return, so this check always receives false.
        MathChecks.checkRoundingUnnecessary(rem == 0);
        // fall through
      case DOWN:
        increment = false;
        break;
      case UP:
        increment = true;
        break;
      case CEILING:
        increment = signum > 0;
        break;
      case FLOOR:
        increment = signum < 0;
        break;
      case HALF_EVEN:
      case HALF_DOWN:
      case HALF_UP:
        int absRem = Math.abs(rem);
        // For 7/2, absRem is 1 and 1 - (2 - 1) = 0, which is a tie.
        int cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem);
        // subtracting two nonnegative ints can't overflow
        // cmpRemToHalfDivisor has the same sign as compare(abs(rem), abs(q) / 2).
        if (cmpRemToHalfDivisor == 0) { // exactly on the half mark
          // For that tie HALF_EVEN sees div 3, which is odd, and increments to 4.
          increment = (mode == RoundingMode.HALF_UP | (mode == RoundingMode.HALF_EVEN & (div & 1) != 0));
        } else {
          increment = cmpRemToHalfDivisor > 0; // closer to the UP value
        }
        break;
      default:
        // Reached only by a RoundingMode constant not listed above.
        throw new AssertionError();
    }
    // Adding signum steps away from zero: -7/2 with FLOOR gives -3 + -1 = -4.
    return increment ? div + signum : div;
  }
}
