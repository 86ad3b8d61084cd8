/*
 * Connects the Android host activity with the Flutter game. Outgoing calls go to the Dart side
 * through DartBridge or GameHelper.callGameFunction, and handleDartCall routes incoming Dart
 * method calls to alarms, tracking, interstitials and stored runtime values. onGameStarted fills
 * the shared static context, activity and game session, and later code reads them without setting
 * them: setAdBackground, startBatteryTimer, computeCmpUser and the runtimeValues action. So
 * onGameStarted has to run first. Local notifications carry a "from" = "local" extra that
 * handleIntent uses to start click tracking, and startBatteryTimer arms a background exit timer
 * that cancelTimer disarms.
 */
package in.mellavo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ads.amazon.AmazonAds;

import app.ads.max.MaxInterstitialManager;

import bridge.DartBridge;

import com.applovin.mediation.ads.MaxAdView;

import game.GameHelper;
import game.NotificationConfig;

import in.mellavo.common.ServerRequest;
import in.mellavo.common.Tracker;
import in.mellavo.wordtripsearch.MainActivity;
import in.mellavo.wordtripsearch.R;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import platform.ActivityTracker;

import util.ErrorLogger;
import util.TimeUtils;

public class GameBridge {
    /**
     * Set by onGameStarted and replaced by setAppContext, so GameHelper and
     * rescheduleNotifications use whichever context was stored last.
     */
    private static Context appContext;
    private static MainActivity mainActivity;
    /**
     * Stays null if GameSession.getInstance throws in onGameStarted; the two Dart actions that set
     * a reference id check for null before using it.
     */
    private static GameSession gameState;
    /**
     * Non-null only while a background exit is pending; cancelTimer cancels it and clears the
     * field.
     */
    private static Timer batteryTimer;
    /**
     * Experiment variants pushed from Dart by storeExperiment, keyed by cmpExperimentKey and read
     * by computeCmpUser.
     */
    static HashMap<String, Integer> experimentData = new HashMap<>();
    static String cmpExperimentKey = "cmp_consent";
    private static final AmazonAds amazonAds = new AmazonAds();

    public static void onInit() {

    }

    /**
     * Relaunches the app by scheduling the package's launch intent through AlarmManager about 100
     * ms ahead, then ending the process. The alarm must be set before System.exit, since nothing
     * runs after it.
     */
    public static void restartApp(Context context) {
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        int mPendingIntentId = 0;
        PendingIntent mPendingIntent;
        // FLAG_IMMUTABLE exists only from API 23 on, hence the version split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, TimeUtils.currentTimeMillis() + 100, mPendingIntent);

        // Exit status 2 differs from the status 1 used by the timed exit in startBatteryTimer.
        System.exit(2);
    }

    /**
     * The return value is true in every case and carries no delivery result.
     */
    public static boolean sendMessage(String message) {
        DartBridge.sendMessage(message, false, true);
        return true;
    }

    /**
     * Forwards data exactly as sendMessage does.
     */
    public static boolean sendData(String key, String data) {
        DartBridge.sendMessage(data, false, true);
        return true;
    }

    /**
     * Builds a tap intent that reopens MainActivity with tracking extras and posts a big-text
     * notification on NotificationConfig.CHANNEL_ID. On API 26+ that channel has to exist, and
     * sendAutoUpdateNotification creates it before calling this.
     */
    public static void showLocalNotification(NotificationManager notificationManager, Context context, String title, String body, String name) {
        Intent intent;
        intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        // handleIntent checks "from" = "local" to start click tracking, and trackNotificationClick
        // forwards the other four extras with the click event.
        bundle.putString("from", "local");
        bundle.putString("day", "");
        bundle.putString("notifName", name);
        bundle.putString("notifSlot", "");
        bundle.putString("textOrImage", "text");
        intent.putExtras(bundle);

        // The request code is the current time in seconds, so notifications posted in different
        // seconds get distinct PendingIntents, each with its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) TimeUtils.currentTimeSeconds(), intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, NotificationConfig.CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.psgame_icon))
                .setSmallIcon(R.mipmap.ic_stat_notify)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb.setChannelId(NotificationConfig.CHANNEL_ID);
        }

        Notification notification = nb.build();
        if (notification != null) {
            // Because the id 11022 is fixed, each new local notification replaces the one already
            // shown.
            notificationManager.notify(11022, notification);
            // The "sent" event is tracked only after notify has been called with a built
            // notification.
            Tracker.trackEvent("local", "sent", "", name, "", "text", "", "1", "");
        }
    }

    /**
     * Stores the activity as both context and main activity before the session and helpers are set
     * up against it. The session is initialised before its instance is fetched, and postInit runs
     * only after GameHelper.init.
     */
    public static void onGameStarted(MainActivity activity) {
        appContext = activity;
        mainActivity = activity;
        ActivityTracker.init(activity);
        ServerRequest.setContext(activity);

        //Initialize Game State.
        GameSession.init(activity);
        GameHelper.setContext(appContext);
        AlarmReceiver.setGameStarted(true);
        try {
            gameState = GameSession.getInstance();
        } catch (Exception e) {
            Log.d("wordsearchtrip", "game: exception while getting: " + e.getMessage());
        }

        GameHelper.init();


        GameSession.postInit(activity);
    }

    /** Reads the APS ids from the runtime values and registers APS once they apply. */
    public static void initAmazonAds(Activity activity) {
        // Repeated calls reload the config each time but initialise only once.
        amazonAds.loadConfig();
        if (!amazonAds.isInitialized()) {
            amazonAds.init(activity);
        }
    }

    public static void setStartTime(long time) {
        MainActivity.setStartTime(time);
    }

    public static void onStart() {
    }

    public static void onShutdown() {
    }

    public static void setAppContext(Context appContext) {
        GameBridge.appContext = appContext;
    }

    /**
     * Destroying the activity cancels any pending background exit.
     */
    public static void onActivityDestroyed(Activity activity) {
        cancelTimer();
    }

    public static void setAdBackground(MaxAdView mBannerAd) {
        // Reads mainActivity, so onGameStarted must have run.
        mBannerAd.setBackgroundColor(mainActivity.getResources().getColor(R.color.ps_red));
    }

    public static void rescheduleNotifications() {
        GameHelper.setContext(appContext);
        GameHelper.setupDailyAlarm();
    }

    /**
     * Stores the given context, then creates the notification channel on API 26+ before posting
     * the update notification under the name "dt_auto_update". A missing notification service
     * returns silently, and any exception is logged rather than thrown.
     */
    public static void sendAutoUpdateNotification(Context mcontext) {
        setAppContext(mcontext);
        try {
            String CHANNEL_ID = NotificationConfig.CHANNEL_ID;

            String notifName = "dt_auto_update";

            NotificationManager notificationManager =
                    (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_NAME = mcontext.getString(R.string.default_notification_channel_id);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            showLocalNotification(notificationManager, mcontext, mcontext.getResources().getString(R.string.pinned_title), mcontext.getResources().getString(R.string.gtbu), notifName);

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }


    /**
     * Compares the current time with the start time stored through setStartTime, both in seconds.
     * For example, a start of 1000 and a current time of 1400 gives 400 > 300, so the result is
     * true. A stored 0 counts as no start time and yields false, and Math.abs makes a clock moved
     * backwards count as drift too.
     */
    public static boolean isTimeDrifted() {
        final long currentTime = TimeUtils.currentTimeSeconds();
        long gameStartTimeSeconds = getGameStartTime();

        if (gameStartTimeSeconds != 0) {
            long diff = Math.abs(currentTime - gameStartTimeSeconds);
            if (diff > 5 * 60) { //threshold 300 seconds
                return true;
            }
        }

        return false;
    }

    public static void sendConsentStatus(boolean status) {
        Log.d("wordsearchtrip", "CCPA: DATA_PRIVACY: CONSENT: sending consent status to game" + status);
        // Dart receives the status as "1" or "0".
        GameHelper.callGameFunction("psPrivacyObj.setCurrentConsentStatus", status ? "1" : "0");
    }
    public static void sendConsentData(boolean status, String data) {
        Log.d("wordsearchtrip", "CCPA: DATA_PRIVACY: CONSENT: sending consent data to game " + status + ":" + data);
        // Payload example: status true with data "abc" is sent as "1:abc".
        GameHelper.callGameFunction("psPrivacyObj.updateUserChosenConsentStatusToGame", (status ? 1 : 0) + ":" + data);
    }

    public static void sendPrivacyData(String privacyData) {
        GameHelper.callGameFunction("gameSpecificObj.updateUserPrivacyDataFromDart", privacyData);
    }

    public static void sendPermissionResult(Boolean result, String grantedState, String notGranted) {
        try {
            JSONObject args = new JSONObject();
            try {
                args.put("route", "notifPermission");
                args.put("action", "callBackOnRequestPermissionResult");
                // permStatus carries grantedState when result is true and notGranted otherwise. A
                // null result throws while unboxing inside the inner try, which only logs, so the
                // message still goes out without permStatus.
                args.put("permStatus", !result ? notGranted : grantedState);
            } catch (Exception e) {
                Log.d("wordsearchtrip", "call back request permission issue -> " + e);
            }
            DartBridge.postMessage(args.toString(), false);
        } catch (Exception e) {
            ErrorLogger.logException((e));
        }
    }

    public static void sendAutoUpdateStatus(boolean result) {
        // sent as a string, since the dart object converter cannot convert a boolean alone.
        if (!TimeUtils.isIgniteApp())
            return;
        try {
            JSONObject args = new JSONObject();
            try {
                args.put("route", "native");
                args.put("action", "updateIgniteAutoUpdateStatus");
                args.put("currentAutoUpdateStatus", String.valueOf(result));
            } catch (Exception e) {
                Log.d("wordsearchtrip", "ignite error on init callback -> " + e);
            }
            DartBridge.sendMessage(args.toString(), false, true);
        } catch (Exception e) {
            ErrorLogger.logException((e));
        }
    }

    public static void stopTimer(Context context) {
        cancelTimer();
    }

    /**
     * Returns "true" for a handled action (for showInterstitial, whether the ad showed) and null
     * for an unknown one. action must not be null,
     * because a switch on a null String throws NullPointerException.
     */
    public static String handleDartCall(MethodCall call) {
        // "a" holds the action name; every other argument is read inside its own case.
        String action = call.argument("a");

        Log.i("wordsearchtrip", "flutter GameSpecific handle Dart Call - action:" + action);
        switch (action) {
            case "setupDailyAlarm":
                GameHelper.setupDailyAlarm();
                break;

            case "sendTestNotif":
                GameHelper.sendTestNotification();
                break;

            case "experiment":
                storeExperiment(call);
                break;

            case "adjustEvent": {
                String eventToken = call.argument("eventToken");
                String duration = call.argument("duration");
                String eventName = call.argument("eventName"); //default event name to token
                String refid = call.argument("refid");
                // Only an empty stored reference id is replaced, so an id the session already
                // holds is kept.
                if (gameState != null) {
                    if (gameState.getRefId().equals("")) {
                        gameState.setRefId(refid);
                    }
                }
                ErrorLogger.trackAdjustEvent(refid, eventToken, duration);
                Tracker.syncEvent("runtime", "adjust_event", eventName, "native", "", "", "", "", "");
                break;
            }
            case "adjustCustomInstall": {
                String occurredAt = call.argument("syncId");
                // Missing syncId and refid become empty strings before tracking, unlike
                // adjustEvent, which passes its arguments through as received.
                occurredAt = (occurredAt == null) ? "" : occurredAt;
                String refid = call.argument("refid");
                refid = (refid == null) ? "" : refid;
                String eventName = call.argument("eventName"); //default event name to token
                if (gameState != null) {
                    if (gameState.getRefId().equals("")) {
                        gameState.setRefId(refid);
                    }
                }
                ErrorLogger.trackAdjustInstall(refid, occurredAt);
                Tracker.syncEvent("runtime", "adjust_event", eventName, "native", "", "", "", "", "");
                break;
            }
            case "adjustPurchaseVerification":
                GameHelper.verifyPurchase(call.argument("sku")
                        , call.argument("purchaseToken")
                        , call.argument("developerPayload"));
                break;
            case "showInterstitial":
                return String.valueOf(MaxInterstitialManager.INSTANCE.showInterstitial(call.argument("adType"), call.argument("placement"), call.argument("requestId")));
            case "updatePriceCeiling":
                MaxInterstitialManager.INSTANCE.updatePriceCeiling(call);
                break;
            case "runtimeValues": {
                // Stored where helpers.ConnectionFactory.getValue reads them.
                Map<String, Object> values = call.argument("values");
                // Each value is stored in its String.valueOf form, so an Integer 5 becomes "5" and
                // readers have to parse numbers back.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
                for (Map.Entry<String, Object> value : values.entrySet()) {
                    editor.putString(value.getKey(), String.valueOf(value.getValue()));
                }
                // apply updates the in-memory preferences at once and writes to disk later, so
                // initAmazonAds on the next line already reads the new values.
                editor.apply();
                initAmazonAds(mainActivity);
                break;
            }
            default:
                return null;
        }
        // Every handled case except showInterstitial reaches this line.
        return "true";
    }

    /**
     * Records the time of going to background and marks the alarm receiver as in background. When
     * gameState.isInstalledFromDtBuild() is true, it schedules a one-shot task for 5 minutes
     * later. That task finishes each tracked activity except the skipped ones, then exits the
     * process with status 1. cancelTimer, reached from onActivityDestroyed and stopTimer, removes
     * the task before it runs. gameState must already be set by onGameStarted.
     */
    public static void startBatteryTimer() {

        GameBridge.setStartTime(TimeUtils.currentTimeSeconds());
        AlarmReceiver.setInBackground(true);
        if (gameState.isInstalledFromDtBuild()) {
            final String TAG = "wordsearchtrip";
            GameBridge.batteryTimer = new Timer();
            Log.d(TAG, "battery log: starting timer ");
            GameBridge.batteryTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        // The task runs on the Timer's own thread, not on the main thread.
                        ArrayList<Activity> activityStack = TimeUtils.activities;
                        for (Activity activity : activityStack) {
                            String name = activity.getLocalClassName();
                            // MainActivity and activities whose names contain the skipped package
                            // prefix are left open; the exit below ends them along with the
                            // process.
                            if (name.equalsIgnoreCase("MainActivity") | name.contains("com.facebook")) {
                                Log.d(TAG, "battery log: skip killing the activity, " + name);
                            } else {
                                try {
                                    activity.finish();
                                    Log.d(TAG, "battery log: killing the activity, " + name);
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        }
                        Log.d(TAG, "battery log: exiting the game");
                        // The exit happens even if some finish calls failed, because those
                        // failures are caught per activity.
                        System.exit(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 5 * 60 * 1000); // exit the app after 5 minutes
        } else {
            Log.d("wordsearchtrip", "battery log: not installed from DT build");
        }

    }


    /**
     * The variant must arrive as an Integer or null, because the map's value type makes the
     * compiler cast it on the way in.
     */
    public static void storeExperiment(MethodCall call) {
        experimentData.put(cmpExperimentKey, call.argument(cmpExperimentKey));
        Log.d("wordsearchtrip", "crux: cmp: native: store cmp experiment, variant " + call.argument(cmpExperimentKey));
    }

    private static Boolean cachedCmpUser;

    public static boolean computeCmpUser() {
        // Priority order: a non-null variant from Dart decides first, where any value above 0 (for
        // example 1) means true and 0 means false. Next comes the session's own experiment flag.
        // When that is null too, whether this is the first launch decides.
        if (experimentData.containsKey(cmpExperimentKey)) {
            Integer variant = experimentData.get(cmpExperimentKey);
            if (variant != null) {
                Log.d("wordsearchtrip", "crux: cmp: native: cmp experiment data available, variant " + variant + ", game.isValidCmpExperiment(): " + gameState.isValidCmpExperiment() + " Game.isFirstLaunch: " + GameSession.isFirstLaunch);
                return variant > 0;
            }
        }

        Log.d("wordsearchtrip", "crux: cmp: native: cmp experiment data from map not available, trying with game data, game.isValidCmpExperiment(): " + gameState.isValidCmpExperiment() + " Game.isFirstLaunch: " + GameSession.isFirstLaunch);

        if (gameState.isValidCmpExperiment() == null) {
            Log.d("wordsearchtrip", "crux: cmp: native: cmp data not available, return true");
            return GameSession.isFirstLaunch;
        } else {
            return gameState.isValidCmpExperiment();
        }
    }

    public static boolean isCmpUser() {
        // Computed once per process and cached, so variants stored after the first call don't
        // change the answer.
        if (cachedCmpUser == null) {
            cachedCmpUser = computeCmpUser();
            Log.d("wordsearchtrip", "crux: cmp: native: caching cmp data " + cachedCmpUser);
        }

        Log.d("wordsearchtrip", "crux: cmp: native: using cached value for isCmpUser  " + cachedCmpUser);
        return cachedCmpUser;
    }

    public static void shareDataWithGames() {
        JSONObject args = new JSONObject();
        try {
            args.put("route", "pspn");
            args.put("controller", "quests");
            args.put("action", "shareDataBetweenGames");
        } catch (Exception e) {
        }

        DartBridge.postMessage(args.toString(), false);
    }

    /**
     * Clears the background flag and resumes GameHelper before asking the quests controller for
     * the shared data.
     */
    public static void fetchSharedData() {
        AlarmReceiver.setInBackground(false);
        GameHelper.onResume();

        JSONObject args = new JSONObject();
        try {
            args.put("route", "pspn");
            args.put("controller", "quests");
            args.put("action", "gettingSharedData");
        } catch (Exception e) {
        }

        DartBridge.postMessage(args.toString(), false);
    }

    /**
     * The getters act as a format check: a response that isn't JSON, or that lacks s, c, a or d,
     * throws and is logged. Only c is kept, and any value other than "track" is logged as unknown.
     */
    public static void handleServerResponse(String response) {
        try {
            Log.i("wordsearchtrip", "Got response:" + response);
            JSONObject jr = new JSONObject(response);
            jr.getBoolean("s");
            String c = jr.getString("c");
            jr.getString("a");
            jr.getJSONObject("d");

            if (!c.equals("track")) {
                Log.i("wordsearchtrip", "Unknown controller received from server:" + response);
            }
        } catch (Exception e) {
            ErrorLogger.logException((e));
        }
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean isVendorConsentGranted(String consentGroup, String vendor) {
        return true;
    }

    /**
     * Tracking counts as enabled once the Dart side reports the game ready.
     */
    public static boolean isTrackingEnabled() {
        return DartBridge.isGameReady();
    }

    public static boolean isTrackingDisabled() {
        return false;
    }

    public static boolean isEnabledByDefault() {
        return true;
    }

    public static boolean isCmpDisabled(Context context) {
        return false;
    }

    public static Map<String, Object> newStringMap() {
        return new HashMap<>();
    }

    public static long getGameStartTime() {
        return MainActivity.getStartTime();
    }

    public static MainActivity getActivity() {
        return mainActivity;
    }

    public static String lookupValue(String valueId) {
        return null;
    }

    /**
     * Nulling the field after cancel makes repeated calls no-ops.
     */
    public static void cancelTimer() {
        if (GameBridge.batteryTimer != null) {
            GameBridge.batteryTimer.cancel();
            Log.d("wordsearchtrip", "battery log: cancelling timer ");
            GameBridge.batteryTimer = null;
        }
    }

    public static void trackNotificationClick(Bundle dataBundle) {
        // The extras are read up front into final locals so the timer below can use them.
        final String from = dataBundle.getString("from");
        final String day = dataBundle.getString("day");
        final String notifName = dataBundle.getString("notifName");
        final String notifSlot = dataBundle.getString("notifSlot");
        final String textOrImage = dataBundle.getString("textOrImage");
        // Retries about every 2 seconds for 20 seconds, plus once at finish, until the Dart side
        // is ready. The tracked flag and cancel make the click count only once. If the game never
        // becomes ready within 20 seconds, no click event is sent.
        new CountDownTimer(20 * 1000, 2000) {
            boolean tracked = false;

            private void trackClick() {
                if (!this.tracked && (DartBridge.isGameReady())) {
                    Log.i("wordsearchtrip", "notif: Tracking notif click:" + notifName);
                    Tracker.sendPsUtilEvent(from, "click", day, notifName, notifSlot, textOrImage, "", "1", "");
                    this.tracked = true;
                    cancel();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                trackClick();
            }

            @Override
            public void onFinish() {
                trackClick();
            }

        }.start();
    }

    public static void handleIntent(Intent intent, FlutterEngine engine) {

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String from = extras.getString("from");
            if (from != null) {
                // Matches the "from" extra written by showLocalNotification.
                if (from.equals("local")) {
                    GameBridge.trackNotificationClick(extras);
                }
            }

            String shortcutIconType = extras.getString("shortcutIconType");
            if (shortcutIconType != null) {
                // A shortcut launch clears the launch flag before DartBridge handles the shortcut,
                // then tracks a "long_press" dialog event carrying the trackingFamily extra.
                DartBridge.setLaunchFlag(false);

                DartBridge.handleShortcut(mainActivity, engine);

                Log.d("wordsearchtrip", "long press shortcut - type " + shortcutIconType);

                String family = extras.getString("trackingFamily");
                Tracker.sendPsUtilEvent("dialog", "", "", "long_press", family, "", "", "", "");
            }
        }
    }
}
