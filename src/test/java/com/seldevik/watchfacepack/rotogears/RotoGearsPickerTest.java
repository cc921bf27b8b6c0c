/*
 * Checks the two RotoGears screens opened from the watch menu by what they leave in the
 * ROTO_GEARS_PREFERENCES store. The theme test taps a picker row and reads four colour keys. It
 * then goes back and expects the menu itself to finish. The custom test picks one colour and
 * checks which keys take it and which keep their value.
 */
package com.seldevik.watchfacepack.RotoGears;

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

/** The RotoGears theme picker and custom colours, each opened from its row of the watch menu. */
@RunWith(RobolectricTestRunner.class)
public class RotoGearsPickerTest {

    @Test
    public void themeRowStoresThatThemeAndItsResultClosesTheMenu() {
        Activity menu = menu("ROTO_GEARS", true).get();
        Activity picker = open(menu, 2);
        // Row 2 must be titled Yellow; reordering the theme list moves this index and fails the
        // test.
        assertEquals("Yellow", row(picker, 2).titleView.getText().toString());
        row(picker, 2).itemView.performClick();
        SharedPreferences prefs = prefs("ROTO_GEARS_PREFERENCES");
        assertEquals(Color.parseColor("#FFB715"), prefs.getInt("BG_COLOR", 0));
        // The Yellow theme pairs its #FFB715 background with red dots, rgb(237, 28, 36), and with
        // black hands and date.
        assertEquals(Color.rgb(237, 28, 36), prefs.getInt("DOT_COLOR", 0));
        assertEquals(Color.BLACK, prefs.getInt("FG_COLOR", 0));
        assertEquals(Color.BLACK, prefs.getInt("DATE_COLOR", 0));
        back(menu, picker);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void pickedColourIsStoredUnderTheFaceKeys() {
        Activity screen = open(menu("ROTO_GEARS", true).get(), 3);
        int picked = Color.rgb(10, 20, 30);
        assertEquals(Color.WHITE, pickColor(screen, 1, picked));
        SharedPreferences prefs = prefs("ROTO_GEARS_PREFERENCES");
        assertEquals(picked, prefs.getInt("FG_COLOR", 0));
        assertEquals(picked, prefs.getInt("DATE_COLOR", 0));
        // getInt falls back to 0 here, so reading red proves the dot key was stored and the row 1
        // pick left it alone.
        assertEquals(Color.rgb(237, 28, 36), prefs.getInt("DOT_COLOR", 0));
    }
}
