package logging;

import androidx.annotation.VisibleForTesting;

import java.util.Locale;

/** Wrapper class for the {@link LogOutput} class. */
public class Logger {
  /**
   * volatile so the double-checked lock in getInstance never hands another thread a partly built
   * Logger.
   */
  private static volatile Logger instance;

  /**
   * Off until setEnabled(true); every print method checks it, so a fresh Logger prints nothing.
   */
  private boolean enabled = false;
  private final LogOutput delegate;

  /**
   * Returns the singleton Logger instance.
   *
   * @return The singleton Logger instance
   */
  public static Logger getInstance() {
    if (instance == null) {
      synchronized (Logger.class) {
        if (instance == null) {
          instance = new Logger();
        }
      }
    }
    return instance;
  }

  /** Prints a debug message. */
  public void debug(String message) {
    if (enabled) {
      delegate.debug(message);
    }
  }

  /** Takes a format and args and prints a debug message. */
  public void debugFormatted(String format, Object... args) {
    if (enabled) {
      // Formatting happens only when enabled, and Locale.ENGLISH keeps digits and separators the
      // same whatever the device locale.
      delegate.debug(String.format(Locale.ENGLISH, format, args));
    }
  }

  /** Prints an info message. */
  public void info(String message) {
    if (enabled) {
      delegate.info(message);
    }
  }

  /** Takes a format and args and prints an info message. */
  public void infoFormatted(String format, Object... args) {
    if (enabled) {
      delegate.info(String.format(Locale.ENGLISH, format, args));
    }
  }

  /** Prints a warn message. */
  public void warn(String message) {
    if (enabled) {
      delegate.warn(message);
    }
  }

  /** Takes a format and args and prints a warn message. */
  public void warnFormatted(String format, Object... args) {
    if (enabled) {
      delegate.warn(String.format(Locale.ENGLISH, format, args));
    }
  }
  /**
   * Returns the status of Enabled variable.
   *
   * @return The status of Enabled variable
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Sets Enabled.
   *
   * @param enabled The status of Enabled variable
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /** Prints a error message. */
  public void error(String message) {
    if (enabled) {
      delegate.error(message);
    }
  }

  /** Prints a throwable with its stack trace as an error message. */
  public void error(Throwable throwable) {
    if (enabled) {
      delegate.error(android.util.Log.getStackTraceString(throwable));
    }
  }

  /** Takes a format and args and prints a error message. */
  public void errorFormatted(String format, Object... args) {
    if (enabled) {
      delegate.error(String.format(Locale.ENGLISH, format, args));
    }
  }

  private Logger() {
    // Passing null makes the constructor below fall back to LogOutput.getInstance, so the
    // singleton writes to the default output.
    this(null);
  }

  @VisibleForTesting
  public Logger(LogOutput delegate) {
    // A null delegate means the default LogOutput; an explicit delegate replaces it.
    if (delegate == null) {
      delegate = LogOutput.getInstance();
    }
    this.delegate = delegate;
  }
}
