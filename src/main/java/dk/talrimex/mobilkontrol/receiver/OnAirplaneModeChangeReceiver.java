/*
 * Turns an airplane-mode change into a delayed command for OnAlarmReceiver. Command 9 is used when
 * the broadcast's "state" extra is true and 10 otherwise, and the command fires one minute later.
 */
package dk.talrimex.mobilkontrol.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dk.talrimex.mobilkontrol.global.Constants;

import java.util.Calendar;

public class OnAirplaneModeChangeReceiver extends BroadcastReceiver implements Constants {

    private static final String CLASS_TAG = OnAirplaneModeChangeReceiver.class.getSimpleName() + ": ";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra defaults to false, so it is handled like airplane mode being turned off.
        boolean state = intent.getBooleanExtra("state", false);

        Intent i = new Intent(context, OnAlarmReceiver.class);
        Bundle b = new Bundle();

        if (state) {
            b.putInt("key_command", 9);
        } else {
            b.putInt("key_command", 10);
        }
        i.putExtra("tmk_bundle", b);

        PendingIntent pi = PendingIntent.getBroadcast(context, (int)Calendar.getInstance().getTimeInMillis(), i,
            PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 60000 ms is a one-minute delay. The clock is read again here, a few milliseconds after
        // the request code was taken.
        am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 60000L, pi);

    }
}
