/*
 * Runs a root check and stores the result. A rooted device always gets command 3 scheduled 200 ms
 * later. Otherwise command 12 is scheduled only when no alarm is recorded or the recorded one is
 * later than now plus 200 ms. Either path records the chosen time in key_nextAlarm, which
 * OnAlarmReceiver resets to -1 when an alarm fires.
 */
package dk.talrimex.mobilkontrol.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dk.talrimex.mobilkontrol.global.Config;
import dk.talrimex.mobilkontrol.global.Constants;
import dk.talrimex.mobilkontrol.helpers.RootHelper;

import java.util.Calendar;

public class OnBootReceiver extends BroadcastReceiver implements Constants {

    private static final String CLASS_TAG = "OnBootReceiver: ";

    @Override
    public void onReceive(Context context, Intent intent) {
        Config config = new Config(context);

        // Checked on every received broadcast, and saved under key_isdevice_rooted before any
        // scheduling.
        boolean isDeviceRooted = RootHelper.isDeviceRooted(RootHelper.RootCheckMethod.Generic);

        config.setValue("key_isdevice_rooted", isDeviceRooted);
        if (isDeviceRooted) {
            Intent i = new Intent(context, OnAlarmReceiver.class);
            Bundle b = new Bundle();
            b.putInt("key_command", 3);
            i.putExtra("tmk_bundle", b);
            PendingIntent pi = PendingIntent.getBroadcast(context, (int)Calendar.getInstance().getTimeInMillis(), i,
                PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            long nextAlarm = Calendar.getInstance().getTimeInMillis() + 200;
            // Recorded before the alarm is set, so the stored time matches the scheduled one.
            config.setValue("key_nextAlarm", nextAlarm);
            am.set(AlarmManager.RTC_WAKEUP, nextAlarm, pi);
        } else {
            long nextAlarm = config.getLongValue("key_nextAlarm");
            Calendar now = Calendar.getInstance();
            long newNextAlarm = now.getTimeInMillis() + 200;
            // Example: a stored alarm 5000 ms ahead loses to the new one 200 ms ahead, so the new
            // one is scheduled. One stored 100 ms ahead is kept. A stored time already in the past
            // is also kept, and nothing is scheduled.
            if (nextAlarm == -1 || newNextAlarm < nextAlarm) {
                Intent i = new Intent(context, OnAlarmReceiver.class);
                Bundle b = new Bundle();
                b.putInt("key_command", 12);
                i.putExtra("tmk_bundle", b);
                PendingIntent pi = PendingIntent.getBroadcast(context, (int)Calendar.getInstance().getTimeInMillis(), i,
                    PendingIntent.FLAG_CANCEL_CURRENT);

                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                config.setValue("key_nextAlarm", newNextAlarm);
                am.set(AlarmManager.RTC_WAKEUP, newNextAlarm, pi);
            }
        }
    }
}
