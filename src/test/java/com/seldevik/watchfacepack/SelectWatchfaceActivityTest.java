/*
 * Tests the face picker opened from row 0 of the settings menu. Picking a face stores it under
 * SELECTED_WATCHFACE in PREFERENCES and closes only the picker. The menu then rebuilds its rows
 * for the new face once it resumes.
 */
package com.seldevik.watchfacepack;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.seldevik.watchfacepack.WatchRows.back;
import static com.seldevik.watchfacepack.WatchRows.menu;
import static com.seldevik.watchfacepack.WatchRows.open;
import static com.seldevik.watchfacepack.WatchRows.prefs;
import static com.seldevik.watchfacepack.WatchRows.row;
import static com.seldevik.watchfacepack.WatchRows.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectWatchfaceActivityTest {

    @Test
    public void selectFaceStoresTheFaceAndTheMenuShowsIt() {
        ActivityController<MainMenuActivity> controller = menu("ROTO_360", false);
        Activity menu = controller.get();
        Activity select = open(menu, 0);
        // The picker's order differs from the menu's: Time Tuner comes before Roto Gears, so index
        // 4 is Radii.
        assertEquals(Arrays.asList("Roto 360", "Tymometer", "Time Tuner", "Roto Gears", "Radii"), titles(select));
        assertTrue(row(select, 4).itemView.getAlpha() < 1f); // rows fade away from the centre

        row(select, 4).itemView.performClick();
        assertTrue(select.isFinishing());
        assertEquals("RADII", prefs("PREFERENCES").getString("SELECTED_WATCHFACE", null));
        // Pause, the picker's result and resume follow the order Android uses when returning to
        // the menu.
        controller.pause();
        back(menu, select);
        controller.resume();
        assertFalse(menu.isFinishing());
        assertEquals("RADII", row(menu, 1).titleView.getText().toString());
        // In the locked Radii list, index 5 is First Day of Week, the face's first own row.
        assertEquals("First Day of Week", row(menu, 5).titleView.getText().toString());
    }
}
