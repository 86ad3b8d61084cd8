/*
 * init adds the given activity to the shared list if it is absent. It then registers lifecycle
 * callbacks with the activity's Application, which add each activity created later and remove each
 * destroyed one.
 */
package platform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import util.TimeUtils;

/**
 * Keeps TimeUtils.activities: the app's activities from creation to destruction.
 */
public class ActivityTracker {
    private static Application registeredWith;

    public static void init(Activity activity) {
        // The check keeps an activity that init sees twice from being listed twice; the callbacks
        // add without any check.
        if (!TimeUtils.activities.contains(activity)) {
            TimeUtils.activities.add(activity);
        }
        // Registers again only when the Application differs from the last one, so repeated calls
        // within one app add no second set of callbacks.
        if (registeredWith != activity.getApplication()) {
            registeredWith = activity.getApplication();
            registeredWith.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity a, Bundle state) {
                    TimeUtils.activities.add(a);
                }

                public void onActivityDestroyed(Activity a) {
                    TimeUtils.activities.remove(a);
                }

                public void onActivityStarted(Activity a) {
                }

                public void onActivityResumed(Activity a) {
                }

                public void onActivityPaused(Activity a) {
                }

                public void onActivityStopped(Activity a) {
                }

                public void onActivitySaveInstanceState(Activity a, Bundle state) {
                }
            });
        }
    }
}
