/*
 * Shared harness for the activity tests. launch runs MainActivity through a full Robolectric setup
 * and keeps its engine. call sends the game's call method over the bridge channel, and sent runs
 * pending main-looper work, then lists what the engine passed to the game. server and trackLines
 * point tracking at a local server and wait for its hits. controller and engine are set by launch,
 * so call and sent need a launch or an equal setup first.
 */
package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import bridge.DartBridge;

import in.mellavo.wordtripsearch.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import trackserver.TrackingServer;

/** Launches MainActivity and plays the game's side of its engine. */
abstract class GameTestBase {
    ActivityController<MainActivity> controller;
    FlutterEngine engine;
    final Context context = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * With ready true, the ready call follows setup at once. Tests that check behaviour before
     * ready pass false and send ready themselves.
     */
    void launch(Intent intent, boolean ready) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        engine = controller.get().getFlutterEngine();
        if (ready) {
            engine.callHost(DartBridge.CHANNEL, "ready", null);
        }
    }

    /** A game call with the given key/value arguments. */
    Object call(Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments come in key, value pairs, e.g. ("a", "experiment") becomes {a=experiment}. An
        // odd count throws on the last key, and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        return engine.callHost(DartBridge.CHANNEL, "call", args);
    }

    /** Every message the game received, one a line. */
    String sent() {
        // Idles first so messages posted to the main looper are in toGame before it is read. The
        // text covers everything since launch, not only since the last call.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder all = new StringBuilder();
        for (MethodCall call : engine.toGame) {
            all.append(call.arguments).append('\n');
        }
        return all.toString();
    }

    /** Starts the tracking server stand-in and points the tracker at it. */
    TrackingServer server() throws Exception {
        TrackingServer server = new TrackingServer();
        System.setProperty("tracker.url", server.url());
        return server;
    }

    /** The track lines the server received, once it has n, with replies delivered. */
    List<String> trackLines(TrackingServer server, int n) throws Exception {
        // Waits at most 100 rounds of 50 ms, five seconds, for n hits. It does not fail on a
        // timeout; callers check the size themselves.
        for (int i = 0; i < 100 && server.received.size() < n; i++) {
            Thread.sleep(50);
        }
        // Ten more rounds of sleep and idle let replies that arrive on other threads be handled on
        // the main looper before the lines are read.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> lines = new ArrayList<>();
        for (JSONObject data : server.received) {
            // Each hit's body holds its track line under d.tr.
            lines.add(data.getJSONObject("d").getString("tr"));
        }
        return lines;
    }

    int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so pieces minus one is the number of matches.
        // For example, "a:b:" split on ":" gives 3 pieces and 2 matches. quote makes part a
        // literal rather than a regex.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
