package math.round;

/** Checks on the arguments and results of the rounding arithmetic. */
final class MathChecks {

  /** Throws when a value would need rounding although the caller asked for none. */
  static void checkRoundingUnnecessary(boolean condition) {
    if (!condition) {
      throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
    }
  }

  private MathChecks() {}
}
