/*
 * Stand-in: what each command does belongs to the rest of the client and its management server, which this code
 * does not hold. AppService takes the command (and the push body, where given) from the intent and logs it.
 */
package dk.talrimex.mobilkontrol.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AppService extends AwakeIntentService {

    private static final String CLASS_TAG = "AppService: ";

    public AppService() {
        super("AppService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        Bundle b = intent.getBundleExtra("tmk_bundle");
        if (b == null) {
            return;
        }

        int command = b.getInt("key_command", -1);
        String body = b.getString("key_wappushbody");
        Log.i("AppService", CLASS_TAG + "command " + command + (body == null ? "" : ", body " + body));
    }
}
