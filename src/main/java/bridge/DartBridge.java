package bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends the host's messages to the game over the engine's method channel. The game calls "ready"
 * on the channel once it listens; its other calls go to the handler given to init.
 */
public class DartBridge {
    public static final String CHANNEL = "game/native";
    private static MethodChannel channel;
    private static boolean gameReady;
    private static boolean launchFlag = true;
    private static final List<String> waiting = new ArrayList<>();

    public static void init(FlutterEngine engine, final MethodChannel.MethodCallHandler handler) {
        gameReady = false;
        channel = new MethodChannel(engine, CHANNEL);
        channel.setMethodCallHandler((call, result) -> {
            if ("ready".equals(call.method)) {
                gameReady = true;
                for (String message : waiting) {
                    channel.invokeMethod("message", message);
                }
                waiting.clear();
                result.success("true");
            } else {
                handler.onMethodCall(call, result);
            }
        });
    }

    public static boolean isGameReady() {
        return gameReady;
    }

    public static void setLaunchFlag(boolean flag) {
        launchFlag = flag;
    }

    /**
     * With waitForGame, a message sent before the game is ready waits for it. With onMainThread,
     * a message from another thread is posted to the main thread, where the channel runs.
     */
    public static void sendMessage(final String message, boolean waitForGame, boolean onMainThread) {
        if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> sendMessage(message, waitForGame, false));
            return;
        }
        if (channel == null || (waitForGame && !gameReady)) {
            waiting.add(message);
            return;
        }
        channel.invokeMethod("message", message);
    }

    public static void postMessage(String message, boolean waitForGame) {
        sendMessage(message, waitForGame, true);
    }

    /** Tells the game, once it is ready, which shortcut launched the activity. */
    public static void handleShortcut(Activity activity, FlutterEngine engine) {
        try {
            JSONObject args = new JSONObject();
            args.put("route", "shortcut");
            args.put("type", activity.getIntent().getStringExtra("shortcutIconType"));
            args.put("launch", launchFlag);
            sendMessage(args.toString(), true, true);
        } catch (Exception e) {
            Log.d("wordsearchtrip", "shortcut: " + e);
        }
    }
}
