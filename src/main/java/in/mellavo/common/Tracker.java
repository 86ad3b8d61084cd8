/*
 * Builds tracking lines from nine text fields and sends each one of two ways: as a psUtil message
 * through GameBridge, or as a sync POST to a tracking server through ServerRequest. trackEvent
 * picks the path from GameBridge.isTrackingEnabled(). Both paths replace null fields and run every
 * field but the first through sanitize. Using the shared sentKeys map, both skip a line already
 * sent at the same TimeUtils.getCurrentTime() value. getInstance needs setContext first and
 * restores pending events, an origin and the event counter from storage.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import util.ErrorLogger;
import util.TimeUtils;
import in.mellavo.GameBridge;
import in.mellavo.GameSession;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tracker {
    public static Tracker instance;
    public static Context context;
    private static UserData user;
    private static GameSession gameSession;
    public static ServerRequest request;

    /**
     * Restored events, each wrapped as an object holding a trackId and the stored event data.
     */
    private static CopyOnWriteArrayList<JSONObject> pendingEvents;
    private static int eventCounter;
    /**
     * Keys are a track line plus the time it was sent. This class only ever adds entries.
     */
    private static HashMap<String, Boolean> sentKeys = new HashMap<String, Boolean>();

    /**
     * Zero means not read yet; getVersionCode fills it.
     */
    private int cachedVersionCode = 0;

    private int origin = 0;

    /**
     * If UserData has no context yet, user stays null. syncEvent fetches the user again on each
     * call anyway.
     */
    private Tracker() {
        try {
            user = UserData.getInstance();
        } catch (Exception e) {
            Log.i("wordsearchtrip", "No tracking data yet");
        }
    }

    public static Tracker getInstance() throws Exception {
        if (context == null) {
            throw new Exception(
                    "Tracking context needs to be set before getting tracking object.");
        }
        if (instance == null) {
            instance = new Tracker();
            instance.load();
        }

        return instance;

    }

    /**
     * Increments and wraps at 10000, so ids run from 0 to 9999: 9999 plus one gives 10000 % 10000
     * = 0.
     */
    private static int nextTrackId() {
        eventCounter++;
        eventCounter = eventCounter % 10000;
        return eventCounter;
    }

    /**
     * A parse error or a missing key sends control to the catch. The catch starts with no pending
     * events and a fresh random origin, and the event counter keeps its current value.
     */
    private void load() {
        try {
            String strData = GameBridge.lookupValue("");
            JSONObject obj = new JSONObject(strData);
            JSONArray data = obj.getJSONArray("data");
            pendingEvents = new CopyOnWriteArrayList<JSONObject>();
            // Stored events take ids from the counter before trackingIndex is restored below.
            for (int i = 0; i < data.length(); i++) {
                JSONObject event = new JSONObject().put("trackId",
                        "" + nextTrackId()).put(
                        "data", data.getJSONObject(i)
                );
                pendingEvents.add(event);
            }
            // The value is discarded. Reading it makes a missing lastSync count as having no
            // stored data.
            obj.getLong("lastSync");

            if (obj.has("origin")) {
                this.origin = obj.getInt("origin");
            } else {
                this.origin = TimeUtils.randomInt(1, 100000);
                Log.i("wordsearchtrip", "Creating new origin:" + this.origin);
            }
            if (obj.has("trackingIndex")) {
                eventCounter = obj.getInt("trackingIndex");
            }
            // Fills the version code cache while the context is known to be set.
            getVersionCode();

        } catch (Exception e) {
            Log.i("wordsearchtrip", "No tracking data yet.");
            pendingEvents = new CopyOnWriteArrayList<JSONObject>();
            this.origin = TimeUtils.randomInt(1, 100000);
            Log.i("wordsearchtrip", "Creating new origin:" + this.origin);

        }
    }

    /**
     * Colons become dashes and newlines are dropped, so a field cannot add separators: "a:b\nc"
     * becomes "a-bc". Callers must pass non-null text.
     */
    private static String sanitize(String str) {
        str = str.replace(":", "-");
        str = str.replace("\n", "");
        return str;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void trackEvent(String a,
                                         String b,
                                         String c,
                                         String d,
                                         String e,
                                         String f,
                                         String g,
                                         String h,
                                         String i) {
        Log.i("wordsearchtrip", "this is force update tracking " + a + " " + b + " " + c + " " + d + " " + e + " " + f + " " + g + " " + h + " " + i);
        // With tracking enabled the event becomes a psUtil message; otherwise it goes to the
        // server through syncEvent.
        if (GameBridge.isTrackingEnabled()) {
            sendPsUtilEvent(a, b, c, d, e, f, g, h, i);
            return;
        }

        syncEvent(a, b, c, d, e, f, g, h, i);
    }

    public static void sendPsUtilEvent(
            String a,
            String b,
            String c,
            String d,
            String e,
            String f,
            String g,
            String h,
            String i) {
        // A null or empty first field drops the event.
        if (a == null || a.isEmpty()) {
            return;
        }
        try {
            final String[] elements = {
                    a,
                    b,
                    c,
                    d,
                    e,
                    f,
                    g,
                    h,
                    i
            };
            // The eighth field defaults to "0" rather than empty. This check runs before the
            // general null pass below.
            if (elements[7] == null) {
                elements[7] = "0";
            }

            for (int j = 0; j < elements.length; j++) {
                if (elements[j] == null) {
                    elements[j] = "";
                }
            }

            // The first field is joined without sanitize, so a colon inside it stays a separator.
            final String trackLine = elements[0] +
                    ":" + sanitize(elements[1]) +
                    ":" + sanitize(elements[2]) +
                    ":" + sanitize(elements[3]) +
                    ":" + sanitize(elements[4]) +
                    ":" + sanitize(elements[5]) +
                    ":" + sanitize(elements[6]) +
                    ":" + sanitize(elements[7]) +
                    ":" + sanitize(elements[8]);

            // Adding the time lets the same line be sent again once getCurrentTime returns a new
            // value.
            String key = trackLine + ":" + TimeUtils.getCurrentTime();
            if (sentKeys.get(key) != null) {
                Log.i("wordsearchtrip", "Not Sending back:" + trackLine);
                return;
            }

            sentKeys.put(key, true);
            Log.i("wordsearchtrip", "Sending back:" + trackLine);

            // When tracking is off, as it can be when this is called other than through
            // trackEvent, the message is sent from a new Timer after 20000 ms, and failures there
            // are ignored.
            if (!GameBridge.isTrackingEnabled()) {
                Timer myTimer = new Timer();
                myTimer.schedule(new TimerTask() {
                                     @Override
                                     public void run() {
                                         try {
                                             JSONObject obj = new JSONObject();
                                             obj.put("route", "psUtil");
                                             obj.put("action", "tracking");
                                             obj.put("data", trackLine);
                                             GameBridge.sendMessage(obj.toString());
                                         } catch (Exception e1) {
                                         }
                                     }
                                 },
                        20000);
                return;
            }

            try {
                JSONObject obj = new JSONObject();
                obj.put("route", "psUtil");
                obj.put("action", "tracking");
                obj.put("data", trackLine);
                GameBridge.sendMessage(obj.toString());
            } catch (Exception e1) {
            }
        } catch (Exception e2) {
            ErrorLogger.logException(e2);
        }

    }

    public static void syncEvent(
            String a,
            String b,
            String c,
            String d,
            String e,
            String f,
            String g,
            String h,
            String i) {

        // A null or empty first field drops the event before any key is recorded.
        if (a == null) {
            return;
        }
        if (a.isEmpty()) {
            return;
        }

        if (b == null) {
            b = "";
        }
        if (c == null) {
            c = "";
        }
        if (d == null) {
            d = "";
        }
        if (e == null) {
            e = "";
        }
        if (f == null) {
            f = "";
        }
        if (g == null) {
            g = "";
        }
        // As in sendPsUtilEvent, the eighth field defaults to "0".
        if (h == null) {
            h = "0";
        }
        if (i == null) {
            i = "";
        }

        try {
            b = sanitize(b);
            c = sanitize(c);
            d = sanitize(d);
            e = sanitize(e);
            f = sanitize(f);
            g = sanitize(g);
            h = sanitize(h);
            i = sanitize(i);

            String key = a + ":" + b + ":" + c + ":" + d + ":" + e + ":" + f + ":" + g + ":" + h + ":" + i;

            long ts = TimeUtils.getCurrentTime();
            // The dedupe key carries the same timestamp that is later written into the payload.
            String trackLine = key + ":" + ts;
            if (sentKeys.get(trackLine) != null) {
                Log.i("wordsearchtrip", "Not Sending back:" + key);
                return;
            }

            // The key is recorded before the ref id check below, so an event dropped there still
            // counts as sent.
            sentKeys.put(trackLine, true);

            HashMap<String, String> params = new HashMap<String, String>();
            JSONObject postObj;

            postObj = new JSONObject();
            postObj.put("c", "track");
            postObj.put("a", "sync");
            JSONObject data = new JSONObject();
            String refId = "";
            String gps = "";
            try {
                // When enabled by default, the ref id and gps come from the game session.
                // Otherwise the user's tracking ref id is the ref id and the user's ref id is the
                // gps. Any failure leaves both empty.
                if (GameBridge.isEnabledByDefault()) {
                    gameSession = GameSession.getInstance();

                    refId = gameSession.getSessionRefId() + "";
                    gps = gameSession.getGps() + "";

                } else {
                    user = UserData.getInstance();
                    refId = user.getTrackingRefId() + "";
                    gps = user.getRefId() + "";

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Without a ref id only first_launch is sent, under a placeholder id; every other
            // event is dropped.
            if (a.equals("first_launch") && refId.isEmpty()) {
                refId = "dummy_refid";
            } else if (refId.isEmpty()) {
                return;
            }

            data.put("tid", "1");
            data.put("gid", "27");
            data.put("cli", "0");
            data.put("or", "" + 1);
            data.put("rid", refId);
            data.put("gps", gps);
            // Example: ref id R1, a "win", b "lvl-2", c to g and i empty, and h "0" give
            // R1:win:lvl-2:::::INFO:TS::0:^. Here INFO is TimeUtils.getTrackingInfo() and TS the
            // timestamp. Note that i comes before h in this line, the reverse of the dedupe key.
            data.put("tr",
                    refId +
                            ":" + a +
                            ":" + b +
                            ":" + c +
                            ":" + d +
                            ":" + e +
                            ":" + f +
                            ":" + g +
                            ":" + TimeUtils.getTrackingInfo() +
                            ":" + ts +
                            ":" + i +
                            ":" + h +
                            ":^");
            postObj.put("d", data);
            params.put("data", postObj.toString());

            // Each sync replaces the shared request. No callback is set, so replies go to
            // GameBridge.
            request = new ServerRequest(System.getProperty("tracker.url", "https://track.gamestudio.example/tracking/rest"));
            request.send("track", "sync", params);

        } catch (Exception e2) {
            ErrorLogger.logException(e2);
        }
    }

    public static void trackDisabled(String a, String b, String c, String d, String e, String f, String g, String h, String i) {

    }

    /**
     * Get the internal version code
     */
    public int getVersionCode() {
        // A zero code, including one left by a failed lookup, is read again on the next call.
        if (cachedVersionCode == 0) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(
                        context.getPackageName(), 0);
                cachedVersionCode = info.versionCode;
            } catch (Exception e) {
                cachedVersionCode = 0;
            }
        }

        return cachedVersionCode;
    }

}
