package dk.talrimex.mobilkontrol.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import dk.talrimex.mobilkontrol.global.Constants;

/**
 * An IntentService that keeps the device awake, through one static partial wake lock, from the moment a receiver
 * calls acquireStaticLock until the subclass has done the work of the intent.
 */
public abstract class AwakeIntentService extends IntentService implements Constants {

    private static final String LOCK_NAME = "dk.talrimex.mobilkontrol:AwakeIntentService";

    private static PowerManager.WakeLock sLock;

    public AwakeIntentService(String name) {
        super(name);
    }

    public static synchronized void acquireStaticLock(Context context) {
        if (sLock == null || !sLock.isHeld()) {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            sLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
        }
        sLock.acquire();
    }

    private static synchronized void releaseStaticLock() {
        if (sLock != null && sLock.isHeld()) {
            sLock.release();
        }
    }

    protected abstract void doWakefulWork(Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            releaseStaticLock();
        }
    }
}
