// Stand-in for the wearable support library (not served): the base class of the watch screens. The
// callers use nothing beyond Activity.
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
}
