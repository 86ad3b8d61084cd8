package game;

import android.app.Activity;

import bridge.DartBridge;

import in.mellavo.GameBridge;

import org.json.JSONObject;

/**
 * The game's side of the ads: the show request in progress (placement and request id), the rules
 * for ad tracking and reloads, and the answers the game gets when the ad ends.
 */
public class GameController {
    public static GameController instance = new GameController();

    private String placement = "";
    private String requestId = "";
    // Tracking periods hold this many events; an ad closed by the game may reload the interstitial.
    private final int trackingLimit = 10;
    private final boolean displayTrackingEnabled = true;
    private final boolean priceFloorReloadEnabled = true;
    private final boolean reloadAllowed = true;

    public Activity getActivity() {
        return GameBridge.getActivity();
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getPlacement() {
        return placement;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getTrackingLimit() {
        return trackingLimit;
    }

    public boolean isDisplayTrackingEnabled() {
        return displayTrackingEnabled;
    }

    public boolean isPriceFloorReloadEnabled() {
        return priceFloorReloadEnabled;
    }

    public boolean isReloadAllowed() {
        return reloadAllowed;
    }

    public static void handleDisplayFailure() {
        instance.notifyGame("interstitialDisplayFailed");
    }

    /** Tells the game how its show request ended. */
    public void notifyGame(String action) {
        JSONObject args = new JSONObject();
        try {
            args.put("route", "ads");
            args.put("action", action);
            args.put("placement", placement);
            args.put("requestId", requestId);
        } catch (Exception e) {
        }
        DartBridge.postMessage(args.toString(), false);
    }
}
