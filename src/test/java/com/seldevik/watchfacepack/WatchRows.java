package com.seldevik.watchfacepack;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the watch list screens in tests: lay a list out, tap a row, open and return from screens. */
public class WatchRows {

    public static SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** The settings menu for face, with that face's unlock recorded or not. */
    public static ActivityController<MainMenuActivity> menu(String face, boolean unlocked) {
        prefs("PREFERENCES").edit().putString("SELECTED_WATCHFACE", face).commit();
        if (unlocked) {
            UnlockManager.unlock(RuntimeEnvironment.getApplication(), UnlockManager.productIdFor(face));
        }
        return Robolectric.buildActivity(MainMenuActivity.class).setup();
    }

    /** The row at position, after laying the list out tall enough for every row. */
    public static ItemViewHolder row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_config);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 3000);
        return (ItemViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    public static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recycler_view_config);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(row(activity, i).titleView.getText().toString());
        }
        return titles;
    }

    /** Taps the row and runs the screen it started for a result. */
    public static Activity open(Activity activity, int position) {
        row(activity, position).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A result comes back only to a screen that asked for one.
        assertTrue(started.requestCode >= 0);
        return Robolectric.buildActivity(classOf(started.intent.getComponent().getClassName()), started.intent)
                .setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void back(Activity activity, Activity started) {
        shadowOf(activity).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    /**
     * Taps a custom colour row, moves the colour picker it opens to picked, confirms and returns.
     * Gives the colour the picker opened at.
     */
    public static int pickColor(Activity screen, int position, int picked) {
        Activity picker = open(screen, position);
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ColorPicker wheel = (ColorPicker) content.getChildAt(0);
        int old = wheel.getColor();
        wheel.setColor(picked);
        content.getChildAt(1).performClick();
        back(screen, picker);
        return old;
    }
}
