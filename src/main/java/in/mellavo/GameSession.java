package in.mellavo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import in.mellavo.common.Tracker;

/**
 * The game's session state, kept in SharedPreferences: the ref id, whether the game ran before
 * and the stored CMP experiment flag.
 */
public class GameSession {
    /** True for the whole first run of the game. */
    public static boolean isFirstLaunch;
    private static GameSession instance;
    private final Context context;
    private final SharedPreferences prefs;

    private GameSession(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("game_session", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new GameSession(context.getApplicationContext());
        isFirstLaunch = !instance.prefs.getBoolean("launched", false);
    }

    public static GameSession getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("Game session needs init before use.");
        }
        return instance;
    }

    /** Records that the game ran; the first launch is tracked. */
    public static void postInit(Activity activity) {
        if (isFirstLaunch) {
            instance.prefs.edit().putBoolean("launched", true).apply();
            Tracker.trackEvent("first_launch", "", "", "", "", "", "", "1", "");
        }
    }

    public String getRefId() {
        return prefs.getString("refId", "");
    }

    public void setRefId(String refId) {
        prefs.edit().putString("refId", refId).apply();
    }

    public String getSessionRefId() {
        return getRefId();
    }

    public String getGps() {
        return prefs.getString("gps", "");
    }

    /** Installed by the auto-updating installer. */
    public boolean isInstalledFromDtBuild() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null && installer.startsWith("com.digitalturbine");
    }

    /** The stored CMP experiment flag, null when none is stored. */
    public Boolean isValidCmpExperiment() {
        return prefs.contains("cmpExperiment") ? prefs.getBoolean("cmpExperiment", false) : null;
    }
}
