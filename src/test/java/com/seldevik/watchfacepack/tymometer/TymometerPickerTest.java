/*
 * Checks the Tymometer screens opened from the watch menu by what they store in TYMO_PREFS.
 * Tapping the Blue theme row writes three colour keys, and its result finishes the menu. A custom
 * colour on row 0 of the colour screen lands in BACKGROUND_COLOR only.
 */
package com.seldevik.watchfacepack.Tymometer;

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

/** The Tymometer theme picker and custom colours, each opened from its row of the watch menu. */
@RunWith(RobolectricTestRunner.class)
public class TymometerPickerTest {

    @Test
    public void themeRowStoresThatThemeAndItsResultClosesTheMenu() {
        Activity menu = menu("TYMOMETER", true).get();
        Activity picker = open(menu, 2);
        // Blue is row 6, and it stores the same white, black and rgb(36, 225, 255) set as the
        // config screen's white-and-blue preset.
        assertEquals("Blue", row(picker, 6).titleView.getText().toString());
        row(picker, 6).itemView.performClick();
        SharedPreferences prefs = prefs("TYMO_PREFS");
        assertEquals(Color.WHITE, prefs.getInt("BACKGROUND_COLOR", 0));
        assertEquals(Color.BLACK, prefs.getInt("FOREGROUND_COLOR", 0));
        assertEquals(Color.rgb(36, 225, 255), prefs.getInt("ACCENT_COLOR", 0));
        back(menu, picker);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void pickedColourIsStoredUnderTheFaceKeys() {
        Activity screen = open(menu("TYMOMETER", true).get(), 3);
        int picked = Color.rgb(10, 20, 30);
        assertEquals(Color.BLACK, pickColor(screen, 0, picked));
        SharedPreferences prefs = prefs("TYMO_PREFS");
        assertEquals(picked, prefs.getInt("BACKGROUND_COLOR", 0));
        assertEquals(Color.WHITE, prefs.getInt("FOREGROUND_COLOR", 0));
        // The other two keys keep white and #c1272d, so a pick on row 0 writes only
        // BACKGROUND_COLOR.
        assertEquals(Color.parseColor("#c1272d"), prefs.getInt("ACCENT_COLOR", 0));
    }
}
