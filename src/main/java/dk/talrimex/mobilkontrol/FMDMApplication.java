/*
 * Keeps the application context in a static field for code that has no Context of its own. When
 * the process starts, it also registers a phone-state listener for service-state changes.
 */
package dk.talrimex.mobilkontrol;

import android.app.Application;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import dk.talrimex.mobilkontrol.global.Constants;
import dk.talrimex.mobilkontrol.listener.MyPhoneStateListener;

public class FMDMApplication extends Application implements Constants {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return sContext;
    }
}
