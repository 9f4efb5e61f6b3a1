/*
 * Reacts to device-administrator events from the system. On enable, it either stores a
 * set-password startup intent when the current password falls short, or marks admin as enabled and
 * schedules command 20 through OnAlarmReceiver 200 ms later. On disable, it clears that flag and,
 * if provisioned, either opens the main screen or defers the disabled action through the same
 * startup-intent key. Config and DeviceManager are created on first use and then reused by that
 * receiver instance.
 */
package dk.talrimex.mobilkontrol.receiver;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;

import dk.talrimex.mobilkontrol.ActivityMainActionbar;
import dk.talrimex.mobilkontrol.R;
import dk.talrimex.mobilkontrol.dm.DeviceManager;
import dk.talrimex.mobilkontrol.global.Config;
import dk.talrimex.mobilkontrol.global.Constants;
import dk.talrimex.mobilkontrol.helpers.StringHelper;

import java.util.Calendar;

public class DeviceAdmin extends DeviceAdminReceiver implements Constants {

    private static final String CLASS_TAG = "DeviceAdmin: ";

    private Config mConfig;

    private DeviceManager mDeviceManager;

    @Override
    public void onEnabled(Context context, Intent intent) {

        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManager(context);
        }

        // Set password.
        if (!mDeviceManager.isActivePasswordSufficient()) {
            if (mConfig == null) {
                mConfig = new Config(context);
            }

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if (pm.isScreenOn()) {
                KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                if (km.inKeyguardRestrictedInputMode()) {
                    mConfig.setValue("key_startupIntent", "no.smartphones.tmkklient.ACTION_DM_SET_PASSWORD");
                }
            } else {
                mConfig.setValue("key_startupIntent", "no.smartphones.tmkklient.ACTION_DM_SET_PASSWORD");
            }
        } else {
            if (mConfig == null) {
                mConfig = new Config(context);
            }

            mConfig.setValue("keyIsDeviceAdminEnabled", true);
            // Resets the pending startup intent, so a set-password action stored by an earlier
            // call is dropped.
            mConfig.setValue("key_startupIntent", Config.DEFAULT_STRING_VALUE);

            // OnAlarmReceiver forwards this bundle to AppService with the wake lock held.
            Intent i = new Intent(context, OnAlarmReceiver.class);
            Bundle b = new Bundle();
            b.putInt("key_command", 20);
            i.putExtra("tmk_bundle", b);

            Calendar now = Calendar.getInstance();

            // The current time cast to int serves as the request code, so calls a millisecond or
            // more apart get separate PendingIntents. FLAG_CANCEL_CURRENT only replaces one with
            // the same code.
            PendingIntent pi = PendingIntent.getBroadcast(context, (int)now.getTimeInMillis(), i,
                PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires 200 ms from now by wall-clock time and wakes the device if it is
            // asleep.
            am.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis() + 200, pi);
        }
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        // Sends a fixed password-set action with no extras to any registered listeners.
        context.sendBroadcast(new Intent("no.telenor.mdm.ACTION_PASSWORD_SET"));
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this text as the warning in the disable confirmation. String.format is
        // called with no arguments, so a '%' sequence in the text is still parsed as a format
        // specifier. The result is then rendered as HTML.
        return Html.fromHtml(String.format(StringHelper
            .getCorrectProductString(R.string.warning_disableDeviceManager)));
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        if (mConfig == null) {
            mConfig = new Config(context);
        }

        // Cleared before the provisioning check, so the flag becomes false even on an
        // unprovisioned device.
        mConfig.setValue("keyIsDeviceAdminEnabled", false);

        // Only launch apps if we are provisioned
        if (mConfig.isProvisioned()) {

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if (pm.isScreenOn()) {
                KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);

                // Screen on but locked: the disabled action is stored as the startup intent
                // instead of starting the activity.
                if (km.inKeyguardRestrictedInputMode()) {
                    mConfig.setValue("key_startupIntent", "no.smartphones.tmkklient.ACTION_DM_DISABLED");
                } else {
                    // Screen on and unlocked: the main activity opens at once. NEW_TASK is
                    // required to start an activity from a receiver context, and CLEAR_TOP brings
                    // an existing instance forward by finishing the activities above it.
                    Intent i = new Intent(context, ActivityMainActionbar.class);
                    i.setAction("no.smartphones.tmkklient.ACTION_DM_DISABLED");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(i);
                }
            } else {
                // Screen off: the disabled action is stored in the same way as the locked case.
                mConfig.setValue("key_startupIntent", "no.smartphones.tmkklient.ACTION_DM_DISABLED");
            }

        }

    }

}
