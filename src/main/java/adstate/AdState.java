package adstate;

import game.GameController;

import java.util.HashMap;

/**
 * The ads' state shared with the game: whether the ad loaded for each ad type has been shown.
 */
public class AdState {
    public static final HashMap<String, Boolean> adConsumed = new HashMap<>();

    public static void onInterstitialHidden() {
        GameController.instance.notifyGame("interstitialHidden");
    }
}
