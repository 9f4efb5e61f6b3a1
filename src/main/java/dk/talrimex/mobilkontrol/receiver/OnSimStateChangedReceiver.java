/*
 * On a SIM state broadcast whose "ss" extra equals READY, ignoring case, this takes the wake lock
 * and starts AppService directly with command 8. Other states are ignored.
 */
package dk.talrimex.mobilkontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dk.talrimex.mobilkontrol.global.Constants;
import dk.talrimex.mobilkontrol.service.AppService;
import dk.talrimex.mobilkontrol.service.AwakeIntentService;

public class OnSimStateChangedReceiver extends BroadcastReceiver implements Constants {

    private static final String CLASS_TAG = "OnSimStateChangedReceiver: ";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the "ss" extra gives null, and the comparison then throws
        // NullPointerException.
        String state = intent.getStringExtra("ss");
        if (state.equalsIgnoreCase("READY")) {
            // Start with waking the device up
            AwakeIntentService.acquireStaticLock(context);

            // The service starts immediately rather than through an alarm, so the wake lock covers
            // only the startService call.
            Intent serviceIntent = new Intent(context, AppService.class);

            Bundle b = new Bundle();
            b.putInt("key_command", 8);

            serviceIntent.putExtra("tmk_bundle", b);
            context.startService(serviceIntent);
        }
    }
}
