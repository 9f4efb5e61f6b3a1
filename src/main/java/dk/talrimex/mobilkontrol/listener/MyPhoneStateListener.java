/*
 * Receives telephony service-state changes and reads the roaming flag from each new state.
 */
package dk.talrimex.mobilkontrol.listener;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

public class MyPhoneStateListener extends PhoneStateListener {

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        serviceState.getRoaming();
    }
}
