// Stand-in for the Flutter engine: the game side of the method channels, kept in memory.
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
    /** The calls the host made to the game, in order. */
    public final List<MethodCall> toGame = new ArrayList<>();
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public FlutterEngine(Context context) {
    }

    /** A call from the host, received by the game. */
    public void receive(String channel, MethodCall call) {
        Log.i("FlutterEngine", "game received on " + channel + ": " + call.method + " " + call.arguments);
        toGame.add(call);
    }

    /** A call from the game to the host: returns what the host's handler answered. */
    public Object callHost(String channel, String method, Object arguments) {
        final Object[] answer = {null};
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }
}
