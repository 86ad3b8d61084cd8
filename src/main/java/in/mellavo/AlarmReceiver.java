package in.mellavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import game.GameHelper;

/**
 * The daily alarm: posts the daily local notification unless the game is in front.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static boolean gameStarted;
    private static boolean inBackground;

    public static void setGameStarted(boolean started) {
        gameStarted = started;
    }

    public static void setInBackground(boolean background) {
        inBackground = background;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!gameStarted || inBackground) {
            GameHelper.showNotification(context, "daily");
        }
    }
}
