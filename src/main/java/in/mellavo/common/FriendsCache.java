/*
 * Keeps one shared, persisted record of the friend lists (playing, invitable and psFriends), their
 * update times, two counters and a sent-at map, stored as one JSON object through GameBridge.
 * getInstance builds the instance and loads it. Each static setter reloads from storage, replaces
 * one list with the "data" array of the given object, and writes everything back with save.
 * Because the setters reload first, any in-memory change to other fields that was not saved is
 * overwritten by the stored copy.
 */
package in.mellavo.common;

import android.util.Log;

import util.ErrorLogger;
import util.TimeUtils;
import in.mellavo.GameBridge;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsCache {
	private static FriendsCache instance = null;
	private JSONArray invitableFriends;
	private JSONArray playingFriends;
	private JSONArray psFriends;
	private long lastUpdate;
	private long lastPsUpdate;
	private int lastReqTo;
	private int lastInviteTo;
	private JSONObject sentAtMap;

	private FriendsCache() {
		invitableFriends = new JSONArray();
		playingFriends = new JSONArray();
		psFriends = new JSONArray();
		lastUpdate = 0;
		lastPsUpdate = 0;
		lastReqTo = 0;
		lastInviteTo = 0;
		sentAtMap = new JSONObject();
	}

	public static FriendsCache getInstance() throws Exception {
		if (instance == null) {
			instance = new FriendsCache();
			// load runs after instance is assigned because a failed load calls instance.save() to
			// write the defaults back.
			instance.load();
		}

		return instance;

	}

	/**
	 * Keys are read in order. If the text does not parse or a key is missing, fields read so far
	 * keep their new values and the rest keep their old ones. The current state is then saved and
	 * false is returned.
	 */
	private boolean load() {
		try {
			String strData = GameBridge.lookupValue("");
			JSONObject obj = new JSONObject(strData);
			playingFriends = obj.getJSONArray("playingFriends");
			invitableFriends = obj.getJSONArray("invitableFriends");
			lastUpdate = obj.getLong("lastUpdate");
			lastReqTo = obj.getInt("lastReqTo");
			lastInviteTo = obj.getInt("lastInviteTo");
			sentAtMap = obj.getJSONObject("sentAtMap");
			psFriends = obj.getJSONArray("psFriends");
			lastPsUpdate = obj.getLong("lastPsUpdate");

		} catch (Exception e) {
			instance.save();
			Log.i("wordsearchtrip", "Exception when reading friends data.");
			return false;
		}
		return true;
	}

	public static void setInvitableFriends(JSONObject data) {
		try {
			if (instance == null) {
				instance = FriendsCache.getInstance();
			}
			if (instance == null) {
				return;
			}
			instance.load();
			instance.invitableFriends = data.getJSONArray("data");
			Log.i("wordsearchtrip",
					"Invitable friends:" + instance.invitableFriends.length());
			// Only the invitable list refreshes lastUpdate; setPlayingFriends leaves it as stored.
			instance.lastUpdate = TimeUtils.getCurrentTime();
			instance.save();
			Log.i("wordsearchtrip", "DEBUG:: Friends fetched:"
					+ instance.invitableFriends.length() + ";"
					+ instance.playingFriends.length());
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	public static void setPlayingFriends(JSONObject data) {
		try {
			if (instance == null) {
				try {
					instance = FriendsCache.getInstance();
				} catch (Exception e) {
					ErrorLogger.logException(e);
					return;
				}
			}
			instance.load();
			instance.playingFriends = data.getJSONArray("data");
			instance.save();
			// The update handler runs only after the new list has been saved.
			FriendsUpdateHandler.onPlayingFriendsUpdated();

		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	/**
	 * Writes every field of the shared instance under the same keys load reads, so a save followed
	 * by a load gives back the same state. Returns false, after logging, if building or sending
	 * the object fails.
	 */
	public boolean save() {

		JSONObject data = new JSONObject();

		try {
			data.put("playingFriends", instance.playingFriends);
			data.put("invitableFriends", instance.invitableFriends);
			data.put("psFriends", instance.psFriends);
			data.put("lastUpdate", instance.lastUpdate);
			data.put("lastPsUpdate", instance.lastPsUpdate);
			data.put("lastReqTo", instance.lastReqTo);
			data.put("lastInviteTo", instance.lastInviteTo);
			data.put("sentAtMap", instance.sentAtMap);

			GameBridge.sendData("", data.toString());

		} catch (Exception e) {
			ErrorLogger.logException(e);
			return false;
		}
		return true;
	}

}
