/*
 * Static helpers that share one Context stored by setContext, which must run before init,
 * setupDailyAlarm, sendTestNotification or onResume, since these read that field. showNotification
 * uses the Context it is given instead. verifyPurchase tracks the store's answer, and
 * callGameFunction sends a JSON message to the game.
 */
package game;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import billing.PurchaseVerifier;

import bridge.DartBridge;

import in.mellavo.AlarmReceiver;
import in.mellavo.GameBridge;
import in.mellavo.common.Tracker;
import in.mellavo.common.UserData;
import in.mellavo.wordtripsearch.R;

import org.json.JSONObject;

import util.ErrorLogger;
import util.TimeUtils;

/**
 * The game's helpers: the daily alarm, local notifications, purchase checks and calls into the
 * game.
 */
public class GameHelper {
    /**
     * Null until setContext runs.
     */
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Passes the stored context on to Tracker and UserData, so setContext must be called first.
     */
    public static void init() {
        Tracker.setContext(context);
        UserData.setContext(context);
    }

    /** A daily alarm for AlarmReceiver, first due a day from now. */
    public static void setupDailyAlarm() {
        // Request code 0 and the same Intent give an equal PendingIntent on each call, so
        // AlarmManager replaces the earlier alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device, and the inexact timing lets the
        // system batch wakeups. For example, called at time T, the first alarm falls near T +
        // 86,400,000 ms.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, TimeUtils.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Relies on the shared context set by setContext.
     */
    public static void sendTestNotification() {
        showNotification(context, "test");
    }

    /** Posts the local notification named name on the game's channel. */
    public static void showNotification(Context ctx, String name) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // add a second one, so doing it on every call is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(NotificationConfig.CHANNEL_ID,
                    ctx.getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The title is the app name and the body is notif_body, and name is handed to GameBridge
        // with them.
        GameBridge.showLocalNotification(nm, ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.notif_body), name);
    }

    /** Checks the purchase with the store and tracks the answer. */
    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload) {
        // The result is only tracked, under the label verified or not_verified, and is not
        // returned to the caller.
        boolean verified = PurchaseVerifier.verify(sku, purchaseToken, developerPayload);
        Tracker.trackEvent("purchase", "verify", sku, verified ? "verified" : "not_verified", "", "", "", "1", "");
    }

    /** The game is back in front: its shown local notification goes. */
    public static void onResume() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(11022);
    }

    /**
     * A failure while building or sending the native-routed message is logged through ErrorLogger
     * and not thrown.
     */
    public static void callGameFunction(String function, String arg) {
        try {
            JSONObject args = new JSONObject();
            args.put("route", "native");
            args.put("function", function);
            args.put("arg", arg);
            DartBridge.sendMessage(args.toString(), false, true);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
