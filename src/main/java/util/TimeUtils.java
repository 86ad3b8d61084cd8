package util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import in.mellavo.GameSession;

import java.util.ArrayList;
import java.util.Random;
import java.util.TimeZone;

/**
 * Clock readings, the live activities and a few device checks.
 */
public class TimeUtils {
    /** The live activities, kept by platform.ActivityTracker. */
    public static final ArrayList<Activity> activities = new ArrayList<>();
    private static final Random random = new Random();

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTimeSeconds() {
        return currentTimeMillis() / 1000;
    }

    public static long currentTimestamp() {
        return currentTimeSeconds();
    }

    /** Seconds; events repeated within the same second share it. */
    public static long getCurrentTime() {
        return currentTimeSeconds();
    }

    /** The device's time zone offset in minutes. */
    public static String getTrackingInfo() {
        return "" + TimeZone.getDefault().getOffset(currentTimeMillis()) / 60000;
    }

    /** From min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static boolean isLargeScreen() {
        return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** True when the running game was installed by the auto-updating installer. */
    public static boolean isIgniteApp() {
        try {
            return GameSession.getInstance().isInstalledFromDtBuild();
        } catch (Exception e) {
            return false;
        }
    }
}
