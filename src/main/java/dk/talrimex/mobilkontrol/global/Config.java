/*
 * Reads and writes typed values in the app's default shared preferences. Each setter commits
 * synchronously, so the value is stored before the call returns. The provisioned flag reads false
 * until it is set.
 */
package dk.talrimex.mobilkontrol.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Config implements Constants {

    /**
     * Tests compare a cleared startup intent against this value.
     */
    public static final String DEFAULT_STRING_VALUE = "";

    private static final String KEY_IS_PROVISIONED = "key_isProvisioned";

    private SharedPreferences mPreferences;

    public Config(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setValue(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public void setValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void setValue(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    // An unset value reads -1.
    public long getLongValue(String key) {
        return mPreferences.getLong(key, -1L);
    }

    public boolean isProvisioned() {
        return mPreferences.getBoolean(KEY_IS_PROVISIONED, false);
    }
}
