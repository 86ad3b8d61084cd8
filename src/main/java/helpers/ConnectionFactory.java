package helpers;

import android.preference.PreferenceManager;

import in.mellavo.GameBridge;

/**
 * The runtime values the app keeps in its default settings, by key; null when not stored.
 */
public class ConnectionFactory {
    public static String getValue(String key) {
        return PreferenceManager.getDefaultSharedPreferences(GameBridge.getActivity()).getString(key, null);
    }
}
