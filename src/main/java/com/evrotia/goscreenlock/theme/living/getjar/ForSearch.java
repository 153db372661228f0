/*
 * An empty activity with no behaviour beyond the platform lifecycle.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.app.Activity;

public class ForSearch extends Activity {

}
