/*
 * Drives the app through Robolectric by sending the broadcasts the system would send, then
 * checking what lands in shared preferences, the alarm manager and the queue of started services.
 * Most flows take one path: a broadcast schedules an alarm, fireAlarm checks when it is due and
 * fires it, and runService hands the resulting intent to AppService. runService also checks that
 * the wake lock is held before the work and released after it. The command a flow produces is read
 * from the "tmk_bundle" extra of the service intent.
 */
package dk.talrimex.mobilkontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import dk.talrimex.mobilkontrol.global.Config;
import dk.talrimex.mobilkontrol.listener.MyPhoneStateListener;
import dk.talrimex.mobilkontrol.receiver.DeviceAdmin;
import dk.talrimex.mobilkontrol.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** The app as its manifest joins it: the receivers, the service, the application and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This is the same default preference store that Config uses, so the tests can seed and read
     * the keys the app writes.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Sends an ordered broadcast that asks no permission of receivers. It then idles the main
     * looper so the queued receiver calls run before the caller asserts; without the idle, nothing
     * would have run yet.
     */
    private void broadcast(Intent intent) {
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs the started service as Android would and gives the command it took; the wake lock is released. */
    private int runService(Intent serviceIntent) {
        // The intent must name AppService by class, so any other component fails here before the
        // service runs.
        assertEquals(AppService.class.getName(), serviceIntent.getComponent().getClassName());
        // The newest wake lock Robolectric saw created is the one acquireStaticLock made for this
        // start. A released lock is replaced by a new one, so every flow gets a fresh lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The lock is held before handleIntent and released after it, which shows that
        // onHandleIntent's finally block released the static lock.
        Robolectric.buildIntentService(AppService.class, serviceIntent).create().handleIntent();
        assertFalse(lock.isHeld());
        // Reads the command from the same bundle AppService read. If the key were absent, getInt
        // would give 0 here but -1 in AppService.
        return serviceIntent.getBundleExtra("tmk_bundle").getInt("key_command");
    }

    /** Checks the alarm is due delayMs ahead, fires it (OnAlarmReceiver) and gives the command AppService took. */
    private int fireAlarm(long delayMs) throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's queue, so a later peek sees
        // only alarms scheduled after this one.
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Allows one second of slack. For a 200 ms delay checked at time T, any trigger time from
        // T-800 to T+1200 passes.
        assertEquals(System.currentTimeMillis() + delayMs, alarm.getTriggerAtMs(), 1000);
        // Seeds key_nextAlarm with a non-default value. The -1 read after firing then proves the
        // receiver removed or reset the stored time, rather than never having written it.
        prefs.edit().putLong("key_nextAlarm", 1L).commit();
        // Fires the alarm's PendingIntent, whose broadcast goes to the alarm receiver; idling the
        // looper runs that receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1L, new Config(app).getLongValue("key_nextAlarm"));
        // The receiver must have started AppService, and its intent goes through runService for
        // the wake-lock checks and the command.
        return runService(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootNotRootedSchedulesCommand12UnlessAnEarlierAlarmIsPending() throws Exception {
        // release-keys keeps the tag check from flagging root, so the result rests on none of the
        // su paths existing on the host that runs the test.
        ShadowBuild.setTags("release-keys");
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With a default of true, the assertion fails if the key was never written, so it proves
        // that false was stored.
        assertFalse(prefs.getBoolean("key_isdevice_rooted", true));
        // The stored next-alarm time must equal the trigger time, so a later boot has something to
        // compare against.
        assertEquals(alarms().peekNextScheduledAlarm().getTriggerAtMs(), prefs.getLong("key_nextAlarm", 0));
        assertEquals(12, fireAlarm(200));
        // The first AppService log line of the test carries the command in AppService's "command
        // N" form.
        assertTrue(ShadowLog.getLogsForTag("AppService").get(0).msg.contains("command 12"));

        // A stored time 100 ms ahead stands for an earlier alarm still pending. fireAlarm already
        // took the first alarm, so an empty queue means this second boot scheduled nothing.
        prefs.edit().putLong("key_nextAlarm", System.currentTimeMillis() + 100).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void bootRootedStoresItAndSchedulesCommand3() throws Exception {
        // test-keys makes RootHelper.isDeviceRooted return true before any file check. The boot
        // flow then stores that result and picks command 3 instead of 12.
        ShadowBuild.setTags("test-keys");
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With a default of false, only a stored true passes.
        assertTrue(prefs.getBoolean("key_isdevice_rooted", false));
        assertEquals(3, fireAlarm(200));
    }

    @Test
    public void simReadyStartsTheServiceWithCommand8() {
        // An ABSENT state starts nothing. Only READY in the "ss" extra starts AppService, and it
        // does so directly rather than through an alarm.
        broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        assertNull(shadowOf(app).getNextStartedService());
        broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"));
        // No alarm is involved here, so the wake lock checked in runService comes from the
        // receiver that started the service.
        assertEquals(8, runService(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void airplaneModeSchedulesCommand9WhenOnAnd10WhenOff() throws Exception {
        // Both airplane changes are due one minute ahead, 60000 ms, rather than the 200 ms the
        // other flows use; state true gives command 9 and false gives 10.
        broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        assertEquals(9, fireAlarm(60000));
        broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        assertEquals(10, fireAlarm(60000));
    }

    @Test
    public void pushMessagesScheduleTheirCommandWithTheBody() throws Exception {
        String receive = "com.google.android.c2dm.intent.RECEIVE";
        // Messages of type send_error and deleted_messages are ignored and schedule no alarm. A
        // message with no message_type extra counts as a plain message and is handled.
        broadcast(new Intent(receive).putExtra("message", "tmk-mc:status").putExtra("message_type", "send_error"));
        broadcast(new Intent(receive).putExtra("message", "tmk-mc:status").putExtra("message_type", "deleted_messages"));
        assertNull(alarms().peekNextScheduledAlarm());

        broadcast(new Intent(receive).putExtra("message", "tmk-mc:status"));
        // getSavedIntent exposes the intent inside the alarm's PendingIntent, so the body can be
        // checked before the alarm fires.
        Intent alarmIntent = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        // The body is the text after the six-character application id and its one separator:
        // "tmk-mc:status" gives "status".
        assertEquals("status", alarmIntent.getBundleExtra("tmk_bundle").getString("key_wappushbody"));
        // The "tmk-mc" id leads to command 18, and "tmk-sc" leads to 17 below.
        assertEquals(18, fireAlarm(200));
        broadcast(new Intent(receive).putExtra("message", "tmk-sc:sync"));
        assertEquals(17, fireAlarm(200));
        // Index 1 is the test's second AppService log line, from the second fired alarm, and it
        // shows the body reaching the service.
        assertTrue(ShadowLog.getLogsForTag("AppService").get(1).msg.contains("command 17, body sync"));
    }

    /**
     * Sets whether the screen is on and whether the keyguard restricts input; a restricted
     * keyguard is the locked case in the device-admin tests.
     */
    private void setScreen(boolean on, boolean locked) {
        shadowOf((PowerManager)app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        shadowOf((KeyguardManager)app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
    }

    @Test
    public void deviceAdminEnabledWithSufficientPasswordSchedulesCommand20() throws Exception {
        // A sufficient password lets the enable path go straight to scheduling instead of asking
        // for a password.
        shadowOf((DevicePolicyManager)app.getSystemService(Context.DEVICE_POLICY_SERVICE))
            .setActivePasswordSufficient(true);
        // Seeds a pending startup intent so the test can see enabling reset it to
        // Config.DEFAULT_STRING_VALUE.
        prefs.edit().putString("key_startupIntent", "x").commit();
        broadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertTrue(prefs.getBoolean("keyIsDeviceAdminEnabled", false));
        assertEquals(Config.DEFAULT_STRING_VALUE, prefs.getString("key_startupIntent", null));
        assertEquals(20, fireAlarm(200));
    }

    @Test
    public void deviceAdminEnabledWithoutPasswordAsksForOneUnlessTheScreenIsOnAndUnlocked() {
        String setPassword = "no.smartphones.tmkklient.ACTION_DM_SET_PASSWORD";
        // With the screen on and unlocked, nothing is stored. With the screen on but locked, the
        // set-password action is stored as the startup intent.
        setScreen(true, false);
        new DeviceAdmin().onEnabled(app, new Intent());
        assertNull(prefs.getString("key_startupIntent", null));
        setScreen(true, true);
        new DeviceAdmin().onEnabled(app, new Intent());
        assertEquals(setPassword, prefs.getString("key_startupIntent", null));

        // Clearing the store removes the action set above, so the next assertion proves the
        // screen-off case stores it afresh.
        prefs.edit().clear().commit();
        setScreen(false, false);
        new DeviceAdmin().onEnabled(app, new Intent());
        assertEquals(setPassword, prefs.getString("key_startupIntent", null));
        // Without a sufficient password, enabling schedules no alarm.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void deviceAdminDisableRequestedNamesTheProduct() {
        // The disable warning must carry the product name taken from Constants.PRODUCT, TMKDK
        // here, with its placeholder replaced.
        String warning = new DeviceAdmin().onDisableRequested(app, new Intent()).toString();
        assertTrue(warning.contains("TMKDK"));
        assertFalse(warning.contains("#PRODUCT_NAME#"));
    }

    @Test
    public void deviceAdminDisabledOpensTheMainScreenOrKeepsTheActionWhenProvisioned() {
        String disabled = "no.smartphones.tmkklient.ACTION_DM_DISABLED";
        // When the app is not provisioned, disabling clears the admin flag but opens no screen.
        prefs.edit().putBoolean("keyIsDeviceAdminEnabled", true).commit();
        new DeviceAdmin().onDisabled(app, new Intent());
        assertFalse(prefs.getBoolean("keyIsDeviceAdminEnabled", true));
        assertNull(shadowOf(app).getNextStartedActivity());

        // KEY_IS_PROVISIONED is private in Config, so the test writes the same key string through
        // setValue to make isProvisioned return true.
        new Config(app).setValue("key_isProvisioned", true);
        // Provisioned with the screen on and unlocked: the main screen opens with the disabled
        // action, and no startup intent is stored.
        setScreen(true, false);
        new DeviceAdmin().onDisabled(app, new Intent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMainActionbar.class.getName(), started.getComponent().getClassName());
        assertEquals(disabled, started.getAction());
        assertNull(prefs.getString("key_startupIntent", null));

        // When the screen is locked or off, the action is kept as the startup intent and no
        // activity starts. The key is removed between the two cases so the second write is seen
        // afresh.
        setScreen(true, true);
        new DeviceAdmin().onDisabled(app, new Intent());
        assertEquals(disabled, prefs.getString("key_startupIntent", null));
        prefs.edit().remove("key_startupIntent").commit();
        setScreen(false, false);
        new DeviceAdmin().onDisabled(app, new Intent());
        assertEquals(disabled, prefs.getString("key_startupIntent", null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void passwordChangedBroadcastsPasswordSet() {
        new DeviceAdmin().onPasswordChanged(app, new Intent());
        // The first broadcast sent carries the password-set action.
        assertEquals("no.telenor.mdm.ACTION_PASSWORD_SET", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void mainScreenOpensWithTheListenerRegisteredAtStart() {
        // Uses the package's launch intent, as a real start would; setup takes the activity
        // through its start-up lifecycle.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(ActivityMainActionbar.class, launch).setup().get();
        assertNotNull(activity.getActionBar());
        TelephonyManager tm = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
        // FMDMApplication.onCreate registered MyPhoneStateListener with the telephony service, and
        // the shadow returns the last registered listener.
        assertTrue(shadowOf(tm).getListener() instanceof MyPhoneStateListener);
    }
}
