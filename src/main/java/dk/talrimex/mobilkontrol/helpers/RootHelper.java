/*
 * Judges whether the device is rooted from two checks made in order: the build's signing tags,
 * then whether an su binary exists at any of a fixed set of paths. The first check that hits
 * returns true.
 */
package dk.talrimex.mobilkontrol.helpers;

import android.os.Build;

import dk.talrimex.mobilkontrol.global.Constants;

import java.io.File;

public class RootHelper implements Constants {

    public enum RootCheckMethod {
        Generic
    }

    // Android's system folders where an su binary stands on a rooted device.
    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su" };

    private RootHelper() {
    }

    public static boolean isDeviceRooted(RootCheckMethod method) {
        // A null tag string skips straight to the path checks.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }

        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }

        return false;
    }
}
