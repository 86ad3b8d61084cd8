package logging;

import android.util.Log;

/** Writes the {@link Logger}'s messages to {@link android.util.Log}. */
public class LogOutput {
  private static final String TAG = "Logger";
  private static final LogOutput INSTANCE = new LogOutput();

  /** Returns the default output. */
  public static LogOutput getInstance() {
    return INSTANCE;
  }

  public void debug(String message) {
    Log.d(TAG, message);
  }

  public void info(String message) {
    Log.i(TAG, message);
  }

  public void warn(String message) {
    Log.w(TAG, message);
  }

  public void error(String message) {
    Log.e(TAG, message);
  }
}
