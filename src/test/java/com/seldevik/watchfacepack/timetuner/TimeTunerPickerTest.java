/*
 * Checks the TimeTuner screens opened from the watch menu by what they store in TIMETUNER_PREFS.
 * Tapping the Blue theme row writes three colour keys, and its result finishes the menu. Picking a
 * custom colour on row 2 of the colour screen changes only INDEX_COLOR.
 */
package com.seldevik.watchfacepack.TimeTuner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.seldevik.watchfacepack.WatchRows.back;
import static com.seldevik.watchfacepack.WatchRows.menu;
import static com.seldevik.watchfacepack.WatchRows.open;
import static com.seldevik.watchfacepack.WatchRows.pickColor;
import static com.seldevik.watchfacepack.WatchRows.prefs;
import static com.seldevik.watchfacepack.WatchRows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The TimeTuner theme picker and custom colours, each opened from its row of the watch menu. */
@RunWith(RobolectricTestRunner.class)
public class TimeTunerPickerTest {

    @Test
    public void themeRowStoresThatThemeAndItsResultClosesTheMenu() {
        Activity menu = menu("TIMETUNER", true).get();
        Activity picker = open(menu, 2);
        // Blue sits at row 4 of the picker, so this index must follow the list order.
        assertEquals("Blue", row(picker, 4).titleView.getText().toString());
        row(picker, 4).itemView.performClick();
        SharedPreferences prefs = prefs("TIMETUNER_PREFS");
        // #0088CC is rgb(0, 136, 204), the blue that the config screen's blue preset also uses.
        assertEquals(Color.parseColor("#0088CC"), prefs.getInt("BACKGROUND", 0));
        assertEquals(Color.rgb(26, 26, 26), prefs.getInt("INDEX_COLOR", 0));
        assertEquals(Color.WHITE, prefs.getInt("TEXT_COLOR", 0));
        back(menu, picker);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void pickedColourIsStoredUnderTheFaceKeys() {
        Activity screen = open(menu("TIMETUNER", true).get(), 3);
        int picked = Color.rgb(10, 20, 30);
        assertEquals(Color.rgb(237, 28, 36), pickColor(screen, 2, picked));
        SharedPreferences prefs = prefs("TIMETUNER_PREFS");
        assertEquals(picked, prefs.getInt("INDEX_COLOR", 0));
        assertEquals(Color.WHITE, prefs.getInt("TEXT_COLOR", 0));
        // Color.BLACK is 0xFF000000, not the 0 fallback, so this proves the background key is
        // stored and kept.
        assertEquals(Color.BLACK, prefs.getInt("BACKGROUND", 0));
    }
}
