/*
 * Central hop for every scheduled command. Each alarm resets key_nextAlarm to -1, takes the static
 * wake lock, and starts AppService, copying the incoming "tmk_bundle" across when one is present.
 */
package dk.talrimex.mobilkontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dk.talrimex.mobilkontrol.global.Config;
import dk.talrimex.mobilkontrol.global.Constants;
import dk.talrimex.mobilkontrol.service.AppService;
import dk.talrimex.mobilkontrol.service.AwakeIntentService;

public class OnAlarmReceiver extends BroadcastReceiver implements Constants {
    private static final String CLASS_TAG = "OnAlarmReceiver: ";

    @Override
    public void onReceive(Context context, Intent aIntent) {
        Config config = new Config(context);
        // -1 is the value OnBootReceiver treats as no alarm pending, which lets it schedule a
        // fresh one.
        config.setValue("key_nextAlarm", -1L);
        // Taken before the service is started, so the device stays awake in between.
        AwakeIntentService.acquireStaticLock(context);

        Intent serviceIntent = new Intent(context, AppService.class);

        // Without a bundle, the service is started with no command extra.
        Bundle b = aIntent.getBundleExtra("tmk_bundle");
        if (b != null) {
            serviceIntent.putExtra("tmk_bundle", b);
        }
        context.startService(serviceIntent);
    }
}
