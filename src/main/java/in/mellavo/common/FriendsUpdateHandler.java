package in.mellavo.common;

import game.GameHelper;

/**
 * Tells the game that the playing friends changed.
 */
public class FriendsUpdateHandler {
    public static void onPlayingFriendsUpdated() {
        GameHelper.callGameFunction("friendsObj.onPlayingFriendsUpdated", "");
    }
}
