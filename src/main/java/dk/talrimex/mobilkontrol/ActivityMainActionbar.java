/*
 * An empty activity; implementing Constants gives it the PRODUCT value.
 */
package dk.talrimex.mobilkontrol;

import android.app.Activity;

import dk.talrimex.mobilkontrol.global.Constants;

public class ActivityMainActionbar extends Activity implements Constants {
}
