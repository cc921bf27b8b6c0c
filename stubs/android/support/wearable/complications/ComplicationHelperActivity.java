// Stand-in for the wearable support library (not served): the complication provider chooser. Choosing
// a provider is the host's part, so this screen accepts the request and returns at once.
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ComplicationHelperActivity extends Activity {

    static final String EXTRA_WATCH_FACE = "watch_face";
    static final String EXTRA_COMPLICATION_ID = "complication_id";
    static final String EXTRA_SUPPORTED_TYPES = "supported_types";

    public static Intent createProviderChooserHelperIntent(Context context, ComponentName watchFace,
                                                           int complicationId, int... supportedTypes) {
        return new Intent(context, ComplicationHelperActivity.class)
                .putExtra(EXTRA_WATCH_FACE, watchFace)
                .putExtra(EXTRA_COMPLICATION_ID, complicationId)
                .putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_COMPLICATION_ID,
                getIntent().getIntExtra(EXTRA_COMPLICATION_ID, -1)));
        finish();
    }
}
