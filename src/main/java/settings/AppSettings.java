package settings;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import in.mellavo.GameBridge;

/**
 * The app's build settings: a debuggable build runs in test mode.
 */
public class AppSettings {
    public static boolean isTestMode() {
        Activity activity = GameBridge.getActivity();
        return activity != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
