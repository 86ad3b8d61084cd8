/*
 * Turns app update broadcasts into tracking events. onReceive matches the intent action against
 * four fixed action strings and calls the matching static handler, which logs and sends one event
 * through Tracker.trackEvent. Any other action is ignored.
 */
package in.mellavo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.mellavo.GameBridge;

public class PSDTAutoUpdateReceiver extends BroadcastReceiver {
    /**
     * Failure and success are tagged job_executor in the fourth field, while scheduling and
     * cancellation are tagged job_scheduler.
     */
    public static void onUpdateFailed() {
        Log.d("wordsearchtrip", "Ignite App Update Failed");
        Tracker.trackEvent("ignite_auto_update", "", "", "job_executor", "fail", "", "", "", "");
    }

    public static void onUpdateCancelled() {
        Log.d("wordsearchtrip", "Ignite App Update Job Cancelled");
        Tracker.trackEvent("ignite_auto_update", "", "", "job_scheduler", "cancelled", "", "", "", "");
    }

    public static void onUpdateScheduled() {
        Log.d("wordsearchtrip", "Ignite App Update Job Scheduled");
        Tracker.trackEvent("ignite_auto_update", "", "", "job_scheduler", "scheduled", "", "", "", "");
    }

    public static void onUpdateSuccess() {
        Log.d("wordsearchtrip", "Ignite App Update Success");
        Tracker.trackEvent("ignite_auto_update", "", "", "job_executor", "success", "", "", "", "");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.digitalturbine.ignite.ACTION_APP_UPDATE_FAILED":
                onUpdateFailed();
                break;
            case "com.digitalturbine.ignite.ACTION_APP_UPDATE_JOB_CANCELLED":
                onUpdateCancelled();
                break;
            case "com.digitalturbine.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED":
                onUpdateScheduled();
                break;
            case "com.digitalturbine.ignite.ACTION_APP_UPDATE_SUCCESS":
                // On success the notification goes out through GameBridge before the event is
                // tracked.
                GameBridge.sendAutoUpdateNotification(context);
                onUpdateSuccess();
                break;
            default:
                break;
        }
    }
}
