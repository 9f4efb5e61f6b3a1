/*
 * Wraps the system device policy service, fetched once at construction, and passes on its check of
 * whether the current screen-lock password meets the active policy.
 */
package dk.talrimex.mobilkontrol.dm;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import dk.talrimex.mobilkontrol.global.Constants;

public class DeviceManager implements Constants {

    private DevicePolicyManager mDevicePolicyManager;

    public DeviceManager(Context context) {
        mDevicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public boolean isActivePasswordSufficient() {
        return mDevicePolicyManager.isActivePasswordSufficient();
    }
}
