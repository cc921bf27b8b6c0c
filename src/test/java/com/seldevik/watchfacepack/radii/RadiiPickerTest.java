/*
 * Walks the Radii pickers reached from the watch menu: the menu starts with RADII selected and
 * unlocked, a row is tapped to start a screen for a result, and that screen is run, acted on, and
 * its result handed back to the menu. Each check reads the RADII_PREFS file.
 */
package com.seldevik.watchfacepack.Radii;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.seldevik.watchfacepack.radii.Theme;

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

/** The Radii theme picker and custom colours, each opened from its row of the watch menu. */
@RunWith(RobolectricTestRunner.class)
public class RadiiPickerTest {

    @Test
    public void themeRowStoresThatThemeAndItsResultClosesTheMenu() {
        Activity menu = menu("RADII", true).get();
        // Menu row 2 opens the theme list; its row 3 is Light Green, stored as its theme code with
        // background #48dc6c.
        Activity picker = open(menu, 2);
        assertEquals("Light Green", row(picker, 3).titleView.getText().toString());
        row(picker, 3).itemView.performClick();
        SharedPreferences prefs = prefs("RADII_PREFS");
        // The pickers and the gallery read a preset by its code under THEME.
        assertEquals(Theme.THEME_LIGHTGREEN, prefs.getInt("THEME", -1));
        assertEquals(Color.parseColor("#48dc6c"), prefs.getInt(Theme.BACKGROUND_COLOR, 0));
        // Handing the theme screen's result back to the menu makes the menu finish.
        back(menu, picker);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void pickedColourIsStoredAsCustomColoursUnderTheThemeKeys() {
        Activity screen = open(menu("RADII", true).get(), 3);
        int picked = Color.rgb(10, 20, 30);
        // Row 1 of the screen behind menu row 3 picks the bubble colour; the same pick also goes
        // to TICK_COLOR and THEME becomes THEME_NONE, while background black and dot #c1272d stay.
        assertEquals(Color.WHITE, pickColor(screen, 1, picked)); // the stored bubble colour
        SharedPreferences prefs = prefs("RADII_PREFS");
        assertEquals(Theme.THEME_NONE, prefs.getInt("THEME", 0));
        assertEquals(picked, prefs.getInt(Theme.BUBBLE_COLOR, 0));
        assertEquals(picked, prefs.getInt(Theme.TICK_COLOR, 0));
        assertEquals(Color.BLACK, prefs.getInt(Theme.BACKGROUND_COLOR, 0));
        assertEquals(Color.parseColor("#c1272d"), prefs.getInt(Theme.DOT_COLOR, 0));
    }

    @Test
    public void firstDayRowStoresTheDayAndItsResultClosesTheMenu() {
        Activity menu = menu("RADII", true).get();
        // Menu row 4 opens the day list, where row 1 is Monday and is stored as FIRST_DAY_OF_WEEK
        // 1.
        Activity days = open(menu, 4);
        assertEquals("Monday", row(days, 1).titleView.getText().toString());
        row(days, 1).itemView.performClick();
        assertEquals(1, prefs("RADII_PREFS").getInt("FIRST_DAY_OF_WEEK", 0));
        back(menu, days);
        assertTrue(menu.isFinishing());
    }
}
