/*
 * Tests the activity's side of the app through GameTestBase: start-up state and the actions the
 * game triggers through call("a", ...). It also covers notification-tap and shortcut hand-over,
 * the background exit timer, time drift, and the cmp user decision. Most tests launch the
 * activity, optionally send ready, then read what the game was sent or static fields on
 * GameBridge, GameSession and MainActivity. Since that state is static, a second launch in the
 * same test sees values left by the first.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import in.mellavo.common.Tracker;
import in.mellavo.common.UserData;
import in.mellavo.wordtripsearch.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import trackserver.TrackingServer;

import util.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends GameTestBase {

    @Test
    public void appStartsWithSessionHelpersAndTrackers() throws Exception {
        launch(null, false);
        assertSame(controller.get(), GameBridge.getActivity());
        assertTrue(TimeUtils.activities.contains(controller.get()));
        assertTrue(GameSession.isFirstLaunch);
        assertEquals("", GameSession.getInstance().getRefId());
        assertNotNull(Tracker.getInstance());
        assertNotNull(UserData.getInstance());
        // Destroying and launching again turns isFirstLaunch off, so the flag outlives a single
        // activity instance.
        controller.destroy();
        launch(null, false);
        assertFalse(GameSession.isFirstLaunch);
    }

    @Test
    public void gameCallsRunEachAction() throws Exception {
        launch(null, true);
        TrackingServer server = server();
        assertEquals("true", call("a", "setupDailyAlarm"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        call("a", "sendTestNotif");
        Notification n = shadowOf(nm).getNotification(11022);
        assertEquals("test", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notifName"));

        call("a", "experiment", "cmp_consent", 3);
        assertEquals(Integer.valueOf(3), GameBridge.experimentData.get("cmp_consent"));

        // After both adjust calls the session keeps r1, the ref id from adjustEvent, not r2 from
        // adjustCustomInstall.
        call("a", "adjustEvent", "refid", "r1", "eventName", "ev_a", "eventToken", "t");
        call("a", "adjustCustomInstall", "refid", "r2", "eventName", "ev_b");
        assertEquals("r1", GameSession.getInstance().getRefId());

        call("a", "adjustPurchaseVerification", "sku", "gems", "purchaseToken", "tok");
        // Both tracked lines start with r1, so the custom install event is sent under the session
        // ref id, not its own r2.
        String lines = trackLines(server, 2).toString();
        assertTrue(lines, lines.contains("r1:runtime:adjust_event:ev_a:native:"));
        assertTrue(lines, lines.contains("r1:runtime:adjust_event:ev_b:native:"));
        assertTrue(sent().contains("purchase:verify:gems:not_verified"));
        server.stop();

        assertEquals("notImplemented", call("a", "noSuchAction"));
    }

    @Test
    public void notificationTapTrackedOnceGameIsReadyAndShortcutHandedOver() {
        Intent tap = new Intent(context, MainActivity.class).putExtra("from", "local").putExtra("notifName", "daily");
        launch(tap, false);
        // The tap is tracked only after ready. Three seconds without ready send no click, and
        // twenty seconds after ready exactly one click line has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(sent().contains("click"));
        engine.callHost(bridge.DartBridge.CHANNEL, "ready", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(1, count(sent(), "local:click::daily"));

        // A new intent on the running activity hands the shortcut to the game with launch false.
        // It also tracks a long_press dialog event carrying the tracking family.
        controller.newIntent(new Intent().putExtra("shortcutIconType", "play").putExtra("trackingFamily", "fam"));
        String sent = sent();
        assertTrue(sent, sent.contains("\"route\":\"shortcut\",\"type\":\"play\",\"launch\":false"));
        assertTrue(sent, sent.contains("dialog:::long_press:fam"));
    }

    /**
     * Reads the private static batteryTimer by reflection; null means no timer is pending.
     */
    private Object batteryTimer() throws Exception {
        Field f = GameBridge.class.getDeclaredField("batteryTimer");
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void backgroundExitTimerOnlyForDtBuildAndCancelledOnReturn() throws Exception {
        launch(null, true);
        // With the default installer, a stop schedules no timer, and the start time is recorded as
        // now, within a second.
        controller.pause().stop();
        assertNull(batteryTimer());
        assertTrue(Math.abs(MainActivity.getStartTime() - TimeUtils.currentTimeSeconds()) <= 1);
        controller.restart().start().resume();

        // With the installer package name set as here, a stop creates the timer. Returning clears
        // it again and asks the game for shared data.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.digitalturbine.installer");
        controller.pause().stop();
        assertNotNull(batteryTimer());
        controller.restart().start().resume();
        assertNull(batteryTimer());
        assertTrue(sent().contains("gettingSharedData"));

        GameBridge.shareDataWithGames();
        assertTrue(sent().contains("shareDataBetweenGames"));
    }

    @Test
    public void backAfterUnderFiveMinutesTheAppGoesOn() {
        launch(null, true);
        controller.pause().stop();
        // A start time 200 seconds back is under five minutes, so returning schedules no alarm and
        // the app carries on to ask for shared data.
        MainActivity.setStartTime(TimeUtils.currentTimeSeconds() - 200);
        controller.restart().start().resume();
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertTrue(sent().contains("gettingSharedData"));
    }

    @Test
    public void coldStartShortcutReachesTheGameOnceItIsReady() {
        launch(new Intent(context, MainActivity.class).putExtra("shortcutIconType", "play"), false);
        assertFalse(sent().contains("shortcut"));
        engine.callHost(bridge.DartBridge.CHANNEL, "ready", null);
        assertTrue(sent().contains("\"route\":\"shortcut\",\"type\":\"play\",\"launch\":false"));
    }

    @Test
    public void timeDriftsPastFiveMinutesEitherWay() {
        // Drift counts in both directions. Traced: 290 seconds back is within the limit, while 310
        // seconds back or ahead is beyond it. A start time of 0 does not count as drift, though it
        // is far in the past.
        long now = TimeUtils.currentTimeSeconds();
        MainActivity.setStartTime(0);
        assertFalse(GameBridge.isTimeDrifted());
        MainActivity.setStartTime(now - 290);
        assertFalse(GameBridge.isTimeDrifted());
        MainActivity.setStartTime(now - 310);
        assertTrue(GameBridge.isTimeDrifted());
        MainActivity.setStartTime(now + 310);
        assertTrue(GameBridge.isTimeDrifted());
    }

    @Test
    public void cmpUserFromExperimentElseSessionElseFirstLaunchCachedOnce() {
        launch(null, true);
        GameBridge.experimentData.clear();
        // computeCmpUser takes an experiment value if present, else the cmpExperiment flag in
        // game_session preferences, else isFirstLaunch. Traced: true, then false, then true from
        // the flag, then 0 gives false and 1 gives true. isCmpUser stays false throughout, so it
        // does not follow these later computations.
        assertTrue(GameBridge.computeCmpUser());
        GameSession.isFirstLaunch = false;
        assertFalse(GameBridge.computeCmpUser());
        context.getSharedPreferences("game_session", 0).edit().putBoolean("cmpExperiment", true).commit();
        assertTrue(GameBridge.computeCmpUser());
        call("a", "experiment", "cmp_consent", 0);
        assertFalse(GameBridge.computeCmpUser());
        assertFalse(GameBridge.isCmpUser());
        call("a", "experiment", "cmp_consent", 1);
        assertTrue(GameBridge.computeCmpUser());
        assertFalse(GameBridge.isCmpUser());
    }
}
