/*
 * Handles push messages delivered as the GCM RECEIVE broadcast. Send-error and deleted notices are
 * ignored. For a regular message, it reads the "message" extra, takes an application id from it,
 * drops the first seven characters, and schedules OnAlarmReceiver 200 ms later with command 18 or
 * 17 and the remaining text. The result code is set to OK for every RECEIVE broadcast, whatever it
 * contains.
 */
package dk.talrimex.mobilkontrol.receiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dk.talrimex.mobilkontrol.global.Constants;
import dk.talrimex.mobilkontrol.global.Functions;

import java.util.Calendar;

public class GcmBroadcastReceiver extends BroadcastReceiver implements Constants {

    private static final String CLASS_TAG = "GcmBroadcastReceiver: ";

    private static final String KEY_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are left untouched and get no result code.
        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) { // has effect of unparcelling Bundle
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    // Send errors are ignored
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    // Deleted messages are ignored
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    // If it's a regular GCM message, do some work.
                    String originalMessage = extras.getString(KEY_MESSAGE);
                    // The id is read from the full text before the prefix is cut off. An id other
                    // than the two handled below leaves key_command unset, but the text is still
                    // scheduled.
                    String applicationId = Functions.getSmsApplicationId(originalMessage);
                    // Keeps everything from index 7 onward. A message shorter than seven
                    // characters throws StringIndexOutOfBoundsException.
                    originalMessage = originalMessage.substring(7, originalMessage.length());

                    Intent i = new Intent(context, OnAlarmReceiver.class);

                    Bundle b = new Bundle();
                    if ("tmk-mc".equals(applicationId)) {
                        b.putInt("key_command", 18);
                    } else if ("tmk-sc".equals(applicationId)) {
                        b.putInt("key_command", 17);
                    }

                    b.putString("key_wappushbody", originalMessage);
                    i.putExtra("tmk_bundle", b);

                    Calendar now = Calendar.getInstance();

                    // The time-based request code keeps each push as its own PendingIntent rather
                    // than replacing an earlier one.
                    PendingIntent pi = PendingIntent.getBroadcast(context, (int)now.getTimeInMillis(), i,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    am.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis() + 200L, pi);
                }
            }
            // Reached for every RECEIVE broadcast, including ignored message types and empty
            // extras.
            setResultCode(Activity.RESULT_OK);
        }
    }
}
