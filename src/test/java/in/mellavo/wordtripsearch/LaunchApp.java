/*
 * Starts MainActivity once under Robolectric, with tracking pointed at a local TrackingServer and
 * the app's log echoed to standard output. It waits up to five seconds for the first tracking hit.
 * Another 200 ms and a main-looper idle then let the reply be handled before the server stops;
 * nothing is asserted.
 */
package in.mellavo.wordtripsearch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import trackserver.TrackingServer;

/** The app's start (README): Android's part under Robolectric, with the tracking server on loopback; prints the app's log. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        TrackingServer server = new TrackingServer();
        System.setProperty("tracker.url", server.url());
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 100 && server.received.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }
}
