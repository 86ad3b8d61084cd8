/*
 * Tests what the activity sends out. This covers local notifications from the test call, the daily
 * alarm and the auto-update broadcasts, and tracking sent to a ready game or posted to the server.
 * It also covers user, friends, consent, privacy, permission and update-status messages to the
 * game. posted() checks one notification's shape and then clears it, so the next check sees only a
 * later post. Most checks count exact occurrences in sent(), which holds every message since
 * launch, so a message sent twice fails.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.android.volley.NetworkDispatcher;

import game.GameHelper;
import game.NotificationConfig;

import in.mellavo.common.FriendsCache;
import in.mellavo.common.Tracker;
import in.mellavo.common.UserData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import trackserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends GameTestBase {

    /**
     * Every local notification is expected under id 11022, on the config channel, with a tap
     * intent marked from local that carries its name.
     */
    private Notification posted(String name) {
        Notification n = shadowOf(nm).getNotification(11022);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(name, tap.getStringExtra("notifName"));
        assertEquals("local", tap.getStringExtra("from"));
        assertEquals(NotificationConfig.CHANNEL_ID, n.getChannelId());
        assertEquals(2131689475, n.getSmallIcon().getResId());
        // Clearing the manager makes the next getNotification(11022) see only a later post.
        nm.cancelAll();
        n.contentIntent.cancel(); // posts in the same second share one PendingIntent
        return n;
    }

    @Test
    public void localNotificationsAndAutoUpdateBroadcasts() {
        launch(null, true);
        GameHelper.sendTestNotification();
        posted("test");
        assertTrue(nm.getNotificationChannel(NotificationConfig.CHANNEL_ID) != null);

        call("a", "setupDailyAlarm");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // While the activity is in the foreground the alarm posts nothing; after pause and stop,
        // the same alarm posts the daily notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        sent();
        assertNull(shadowOf(nm).getNotification(11022));
        controller.pause().stop();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        sent();
        posted("daily");

        // The four broadcasts produce one job event each, and between them they post the
        // dt_auto_update notification with title Title and text Text.
        for (String action : new String[]{"FAILED", "JOB_CANCELLED", "JOB_SCHEDULED", "SUCCESS"}) {
            context.sendBroadcast(new Intent("com.digitalturbine.ignite.ACTION_APP_UPDATE_" + action).setPackage(context.getPackageName()));
        }
        String sent = sent();
        Notification n = posted("dt_auto_update");
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Each notification is tracked as sent exactly once. Each broadcast maps to one event, in
        // order: FAILED to job_executor:fail, JOB_CANCELLED to job_scheduler:cancelled,
        // JOB_SCHEDULED to job_scheduler:scheduled, and SUCCESS to job_executor:success.
        for (String event : new String[]{"local:sent::test::text::1:", "local:sent::daily::text::1:", "local:sent::dt_auto_update::text::1:",
                "job_executor:fail", "job_scheduler:cancelled", "job_scheduler:scheduled", "job_executor:success"}) {
            assertEquals(event, 1, count(sent, event));
        }
    }

    @Test
    public void trackingReachesReadyGameSanitizedDefaultedAndOncePerSecond() {
        launch(null, true);
        // Traced: colon in b:x becomes b-x, the newline in c and d is dropped, and nulls become
        // blank fields. The identical second call within the same second is not sent again, so the
        // line appears once.
        Tracker.trackEvent("ev1", "b:x", "c\nd", null, null, null, null, null, null);
        Tracker.trackEvent("ev1", "b:x", "c\nd", null, null, null, null, null, null);
        String sent = sent();
        assertEquals(sent, 1, count(sent, "\"route\":\"psUtil\",\"action\":\"tracking\",\"data\":\"ev1:b-x:cd:::::0:\""));
    }

    @Test
    public void trackingPostsToServerWhenGameNotReadyAndReplyIsHandled() throws Exception {
        launch(null, false);
        TrackingServer server = server();
        Tracker.trackEvent("no_ref", "", "", "", "", "", "", "", "");
        Tracker.trackEvent("first_launch", "x", "", "", "", "", "", "", "");
        // first_launch was tracked before this, so its line carries dummy_refid, while the ev2
        // lines carry r9.
        GameSession.getInstance().setRefId("r9");
        Tracker.trackEvent("ev2", "b:1", null, null, null, null, null, null, "i\n");
        Tracker.trackEvent("ev2", "b:1", null, null, null, null, null, null, "i\n");
        // Of the four calls above, only two lines reach the server: no_ref sends none, and the
        // repeated ev2 is dropped.
        List<String> lines = trackLines(server, 2);
        // Counting NetworkDispatcher threads before and after another post checks that tracking
        // reuses its request queue rather than starting new dispatchers each time.
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        Tracker.trackEvent("ev3", "", "", "", "", "", "", "", "");
        assertEquals(3, trackLines(server, 3).size());
        assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
        server.stop();
        assertEquals(lines.toString(), 2, lines.size());
        assertTrue(lines.toString(), lines.toString().contains("dummy_refid:first_launch:x:"));
        String ev2 = lines.get(0).startsWith("r9") ? lines.get(0) : lines.get(1);
        // After b-1 come six colons, then two numeric fields, the first possibly negative. The
        // newline in the last argument is dropped, leaving i, and the line ends in a literal
        // caret.
        assertTrue(ev2, ev2.matches("r9:ev2:b-1:{6}-?\\d+:\\d+:i:0:\\^"));
        assertEquals("27", server.received.get(0).getJSONObject("d").getString("gid"));
        // Three logged replies with s true show that each of the three posts had its reply
        // handled.
        assertEquals(3, ShadowLog.getLogsForTag("wordsearchtrip").stream().filter(l -> l.msg.startsWith("Got response:{\"s\":true")).count());
    }

    @Test
    public void userFriendsConsentPrivacyPermissionAndUpdateStatusReachGame() throws Exception {
        launch(null, true);
        UserData.getInstance().updateNameEmail("Ann", "a@x");
        FriendsCache.setPlayingFriends(new JSONObject().put("data", new JSONArray().put("f1")));
        GameBridge.sendConsentStatus(true);
        GameBridge.sendConsentData(false, "d");
        GameBridge.sendPrivacyData("p");
        GameBridge.sendPermissionResult(false, "yes", "no");
        // Before the installer package name is set, the update status sends nothing. After it is
        // set, the same call sends one message with true.
        GameBridge.sendAutoUpdateStatus(true);
        String sent = sent();
        assertFalse(sent, sent.contains("updateIgniteAutoUpdateStatus"));
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.digitalturbine.installer");
        GameBridge.sendAutoUpdateStatus(true);
        sent = sent();
        // Each message must appear exactly once. Consent true goes out as arg 1, consent data
        // false with d as 0:d, and the permission result carries its last argument, no.
        for (String message : new String[]{"{\"cn\":\"Ann\",\"ce\":\"a@x\"}", "\"playingFriends\":[\"f1\"]",
                "\"function\":\"friendsObj.onPlayingFriendsUpdated\"",
                "\"function\":\"psPrivacyObj.setCurrentConsentStatus\",\"arg\":\"1\"",
                "\"function\":\"psPrivacyObj.updateUserChosenConsentStatusToGame\",\"arg\":\"0:d\"",
                "\"function\":\"gameSpecificObj.updateUserPrivacyDataFromDart\",\"arg\":\"p\"",
                "\"action\":\"callBackOnRequestPermissionResult\",\"permStatus\":\"no\"",
                "\"action\":\"updateIgniteAutoUpdateStatus\",\"currentAutoUpdateStatus\":\"true\""}) {
            assertEquals(message, 1, count(sent, message));
        }
    }
}
