/*
 * Holds the user's ids and profile fields as one shared object read from JSON stored through
 * GameBridge, and sends profile changes back through GameBridge.sendData. getInstance needs
 * setContext first and reloads from storage on every call, so each call picks up the stored record
 * when it parses. The getters for the ref id, sync id and tracking ref id also reload when their
 * value is empty. Each update method sends a small JSON object under a userObj key, and only
 * updateNameEmail also changes local fields.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameBridge;

import org.json.JSONObject;

public class UserData {

    private static Context appContext;
    private static UserData instance;

    private String refId;
    private String email;
    private String created;
    private String gi;
    private String chosenEmail;
    private String trackingRefId;
    private String syncId;
    private String chosenName;

    /**
     * Fields start as empty strings, which the id getters treat as not loaded.
     */
    private UserData() {
        refId = "";
        syncId = "";
        trackingRefId = "";
        email = "";
        gi = "";
        created = "";
        chosenName = "";
        chosenEmail = "";
    }

    public static UserData getInstance() throws Exception {
        if (UserData.appContext == null) {
            throw new Exception("User context must be initialized before asking for user object.");
        }

        if (UserData.instance == null) {
            UserData.instance = new UserData();
        }
        UserData.instance.load();
        return UserData.instance;
    }

    public static boolean isContextSet() {
        return UserData.appContext != null;
    }

    /**
     * Required keys are read with getString, which throws when a key is missing. Several values
     * are read only for that check and are not kept. On failure, fields set before the missing key
     * keep their new values, the rest keep their old ones, and false is returned.
     */
    private boolean load() {
        try {
            String strData = GameBridge.lookupValue("");
            JSONObject obj = new JSONObject(strData);
            refId = obj.getString("refId");
            obj.getString("name");
            email = obj.getString("email");
            obj.getString("gender");
            obj.getString("fbid");
            obj.getString("curDevice");
            if (obj.has("deviceId")) {
                obj.getString("deviceId");
            }

            obj.getString("deviceHash");
            obj.getString("infoHash");
            created = obj.getString("created");

            if (obj.has("gi")) {
                gi = obj.getString("gi");
            }


            if (obj.has("xh")) {
                obj.getString("xh");
            }

            if (obj.has("trackingRefId")) {
                trackingRefId = obj.getString("trackingRefId");
            } else {
                // Without its own key, the tracking ref id falls back to refId; the sync id below
                // does the same.
                trackingRefId = refId;
            }

            if (obj.has("chosenName")) {
                chosenName = obj.getString("chosenName");
            }

            if (obj.has("chosenEmail")) {
                chosenEmail = obj.getString("chosenEmail");
            }

            if (obj.has("isPayer")) {
                obj.getString("isPayer");
            }

            if (obj.has("syncId")) {
                syncId = obj.getString("syncId");
            } else {
                syncId = refId;
            }

            if (obj.has("xpromoId")) {
                obj.getString("xpromoId");
            }

            if (obj.has("gpsid")) {
                obj.getString("gpsid");
            }

        } catch (Exception e) {
            Log.i("wordsearchtrip", "No data for user yet.");
            return false;
        }
        return true;
    }

    public static void setContext(Context ctx) {
        UserData.appContext = ctx;
    }

    /**
     * Sends an empty object, so the key alone names the action.
     */
    public void acceptPrivacyPolicy() {
        JSONObject data = new JSONObject();
        GameBridge.sendData("userObj.acceptPrivacyPolicy", data.toString());
    }

    public String getCreated() {
        return created;
    }

    public String getEmail() {
        return email;
    }

    public String getGameId() {
        return gi;
    }

    /**
     * Reloads once when empty. If the stored record still yields no refId, the empty value is
     * returned.
     */
    public String getRefId() {
        if (refId == null || refId.isEmpty()) {
            this.load();
        }
        return refId;
    }

    public String getSyncId() {
        if (syncId == null || syncId.isEmpty()) {
            this.load();
        }
        return syncId;
    }

    public String getTrackingRefId() {
        if (trackingRefId == null || trackingRefId.isEmpty()) {
            this.load();
        }
        return trackingRefId;
    }

    /**
     * Min and max pass through as the given strings under cmin and cmax. JSON errors are ignored
     * and the object is sent anyway.
     */
    public void updateAgeRange(String min, String max) {
        JSONObject data = new JSONObject();
        try {
            data.put("cmin", min);
            data.put("cmax", max);
        } catch (Exception e) {
        }
        GameBridge.sendData("userObj.updateAgeRange", data.toString());
    }

    public void updateChosenCountry(String cc) {
        JSONObject data = new JSONObject();
        try {
            data.put("cc", cc);
        } catch (Exception e) {
        }
        GameBridge.sendData("userObj.updateChosenCountry", data.toString());
    }

    /**
     * The local fields change before sending. The next load replaces them with stored values when
     * the stored record has chosenName or chosenEmail.
     */
    public void updateNameEmail(String name, String email) {
        chosenName = name;
        chosenEmail = email;

        JSONObject data = new JSONObject();
        try {
            data.put("cn", chosenName);
            data.put("ce", chosenEmail);
        } catch (Exception e) {
        }
        GameBridge.sendData("userObj.updateNameEmail", data.toString());
    }
}
