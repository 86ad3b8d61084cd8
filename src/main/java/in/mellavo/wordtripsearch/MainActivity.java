/*
 * onCreate builds a Flutter engine and gives DartBridge a handler that answers the game's calls
 * through GameBridge. It then registers two ad unit configs before initAds and passes the launch
 * intent on. Later intents go to the same GameBridge handler. onStop starts the battery timer.
 * onRestart may restart the app, then fetches shared data and cancels that timer.
 */
package in.mellavo.wordtripsearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import adconfig.AdUnitConfig;

import app.ads.max.MaxInterstitialManager;

import bridge.DartBridge;

import in.mellavo.GameBridge;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's start: runs the game on its engine and hands the bridge the game's calls, the
 * launch intents and the moments it goes to the background and comes back.
 */
public class MainActivity extends Activity {
    /** Seconds; set when the app goes to the background. */
    private static long startTime;
    private FlutterEngine engine;

    public static void setStartTime(long time) {
        startTime = time;
    }

    public static long getStartTime() {
        return startTime;
    }

    public FlutterEngine getFlutterEngine() {
        return engine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine(this);
        DartBridge.init(engine, (call, result) -> {
            String answer = GameBridge.handleDartCall(call);
            // A null answer means GameBridge has no handler for the call, so the engine is told it
            // is not implemented instead of getting an empty success.
            if (answer == null) {
                result.notImplemented();
            } else {
                result.success(answer);
            }
        });
        GameBridge.onGameStarted(this);
        // Both ad unit configs are added before initAds is called.
        MaxInterstitialManager.INSTANCE.addConfig(new AdUnitConfig("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", "INTERSTITIAL", 1, "it"));
        MaxInterstitialManager.INSTANCE.addConfig(new AdUnitConfig("YOUR_MAX_RV_BACKFILL_AD_UNIT_ID", "RV_BACKFILL", 2, "rvb"));
        MaxInterstitialManager.INSTANCE.initAds();
        GameBridge.initAmazonAds(this);
        GameBridge.handleIntent(getIntent(), engine);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // launched the activity.
        setIntent(intent);
        GameBridge.handleIntent(intent, engine);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameBridge.startBatteryTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When GameBridge reports drift, the app is restarted before shared data is fetched and
        // the timer cancelled.
        if (GameBridge.isTimeDrifted()) {
            GameBridge.restartApp(this);
        }
        GameBridge.fetchSharedData();
        GameBridge.cancelTimer();
    }

    @Override
    protected void onDestroy() {
        GameBridge.onActivityDestroyed(this);
        super.onDestroy();
    }
}
