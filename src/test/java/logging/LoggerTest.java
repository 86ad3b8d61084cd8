/*
 * Checks that Logger forwards to its LogOutput only while enabled, and that the Formatted variants
 * fill format patterns such as %d and %.1f before forwarding.
 */
package logging;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class LoggerTest {

  @Test
  public void printsOnlyWhenEnabled() {
    List<String> lines = new ArrayList<>();
    Logger logger = new Logger(new LogOutput() {
      @Override public void debug(String message) { lines.add("D " + message); }
      @Override public void info(String message) { lines.add("I " + message); }
      @Override public void warn(String message) { lines.add("W " + message); }
      @Override public void error(String message) { lines.add("E " + message); }
    });
    // Neither call before setEnabled(true) adds a line, so a new Logger starts disabled.
    logger.debug("hidden");
    logger.errorFormatted("hidden %d", 1);
    logger.setEnabled(true);
    logger.debug("a");
    logger.infoFormatted("b %.1f", 1.5);
    logger.warn("c");
    logger.errorFormatted("d %d", 2);
    assertEquals(List.of("D a", "I b 1.5", "W c", "E d 2"), lines);
  }
}
