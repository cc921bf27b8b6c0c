/*
 * Opens the Roto360 theme and colour pickers from the watch menu with ROTO_360 selected and
 * unlocked, acts on a row and checks the ROTO_360_PREFS file; the theme test also hands the result
 * back and expects the menu to finish.
 */
package com.seldevik.watchfacepack.Roto360;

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

/** The Roto360 theme picker and custom colours, each opened from its row of the watch menu. */
@RunWith(RobolectricTestRunner.class)
public class Roto360PickerTest {

    @Test
    public void themeRowStoresThatThemeAndItsResultClosesTheMenu() {
        Activity menu = menu("ROTO_360", true).get();
        Activity picker = open(menu, 2);
        // Row 2 of the theme list is Orange: background #FF5534 with white foreground and accent.
        assertEquals("Orange", row(picker, 2).titleView.getText().toString());
        row(picker, 2).itemView.performClick();
        SharedPreferences prefs = prefs("ROTO_360_PREFS");
        assertEquals(Color.parseColor("#FF5534"), prefs.getInt("BACKGROUND_COLOR", 0));
        assertEquals(Color.WHITE, prefs.getInt("FOREGROUND_COLOR", 0));
        assertEquals(Color.WHITE, prefs.getInt("ACCENT_COLOR", 0));
        back(menu, picker);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void pickedColourIsStoredUnderTheFaceKeys() {
        Activity screen = open(menu("ROTO_360", true).get(), 3);
        int picked = Color.rgb(10, 20, 30);
        // Row 2 of the colour screen opened at rgb(237, 28, 36); the pick is stored as the accent
        // while the foreground stays white and the background black.
        assertEquals(Color.rgb(237, 28, 36), pickColor(screen, 2, picked));
        SharedPreferences prefs = prefs("ROTO_360_PREFS");
        assertEquals(picked, prefs.getInt("ACCENT_COLOR", 0));
        assertEquals(Color.WHITE, prefs.getInt("FOREGROUND_COLOR", 0));
        assertEquals(Color.BLACK, prefs.getInt("BACKGROUND_COLOR", 0));
    }
}
