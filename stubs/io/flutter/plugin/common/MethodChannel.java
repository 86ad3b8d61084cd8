// Stand-in for Flutter's MethodChannel: a named channel between the host and the game on one engine.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.FlutterEngine;

public class MethodChannel {
    private final FlutterEngine engine;
    private final String name;

    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public MethodChannel(FlutterEngine engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        engine.receive(name, new MethodCall(method, arguments));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        engine.handlers.put(name, handler);
    }
}
