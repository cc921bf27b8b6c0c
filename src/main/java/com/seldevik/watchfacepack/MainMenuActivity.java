/*
 * Shows the settings menu for whichever face is stored under SELECTED_WATCHFACE in the PREFERENCES
 * file. onResume reads that key, builds menuItems from the face and its unlock state, and tells
 * MenuAdapter to redraw. onCreate must run first so that the labels, preferences and adapter
 * exist. Each row either opens another screen (face picker, purchase, theme or color picker,
 * complication chooser, first-day picker) or, as a switch row, writes a boolean into that face's
 * own preferences file through checkedChangeListener. While the face is locked, rows past the
 * first three are dimmed, and taps on anything but Select Face and Unlock Features do nothing.
 */
package com.seldevik.watchfacepack;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wear.widget.WearableLinearLayoutManager;
import android.support.wear.widget.WearableRecyclerView;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.seldevik.watchfacepack.Radii.FirstDayOfWeekActivity;
import com.seldevik.watchfacepack.Roto360.CustomColorActivity;
import com.seldevik.watchfacepack.Roto360.ThemePickerActivity;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends Activity {

    WearableRecyclerView recyclerView;
    MenuAdapter adapter;
    Typeface boldTypeface, regularTypeface;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Face key such as ROTO_360, read in onResume. Preference files, the unlock product id and the
     * color screens all branch on it, so it is null until the first onResume.
     */
    String selectedWatchface;
    /**
     * Rebuilt from scratch on every onResume; the adapter reads it directly, so an index here is
     * the row's list position.
     */
    List<MenuItem> menuItems;
    /**
     * Set in onCreate. The adapter matches rows to actions by comparing these references with
     * MenuItem.label, so each row must be built from the very String object held here.
     */
    String chooseColorLabel, ambientColorLabel, customColorLabel, complicationLabel,
            halfHourLabel, hour24Label, rangeIndicatorLabel, largeDigitsLabel, firstDayLabel;
    /**
     * Upper-cased title of the selected face; the row built from this exact object is drawn bold
     * with the selected indicator.
     */
    String selectedFaceTitle;
    final String selectFaceLabel = "Select Face";
    final String unlockLabel = "Unlock Features";

    /**
     * One menu row. It is an icon row when iconRes > 0 and a switch row when hasSwitch is set.
     * With neither, it is plain text: the second constructor leaves iconRes at its default of 0.
     */
    private class MenuItem {
        String label;
        int iconRes;
        boolean hasSwitch;


        public MenuItem(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
            hasSwitch = false;
        }
        public MenuItem(String label, boolean hasSwitch) {
            this.label = label;
            this.hasSwitch = hasSwitch;
        }
    }


    /**
     * Leaves children untouched, so every row in this menu keeps full alpha, unlike the fading
     * face list.
     */
    public class NoOpLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {
        @Override
        public void onLayoutFinished(View child, RecyclerView parent) {}
    }


    /**
     * Maps a face key to its display title; a key not listed gives null.
     */
    private String faceTitleFor(String face) {
        switch (face) {
            case "TIMETUNER":
                return "Time Tuner";
            case "TYMOMETER":
                return "Tymometer";
            case "ROTO_360":
                return "Roto 360";
            case "ROTO_GEARS":
                return "Roto Gears";
            case "RADII":
                return "Radii";
        }
        return null;
    }

    /**
     * Picks the per-face preferences file that switch rows read and write. Each face keeps its own
     * HOUR_24, AMBIENT_COLOR and similar values, so toggling a switch on one face leaves the
     * others unchanged.
     */
    private SharedPreferences preferencesFor(String face) {
        String filename = null;
        switch (face) {
            case "TIMETUNER":
                filename = "TIMETUNER_PREFS";
                break;
            case "TYMOMETER":
                filename = "TYMO_PREFS";
                break;
            case "ROTO_360":
                filename = "ROTO_360_PREFS";
                break;
            case "ROTO_GEARS":
                filename = "ROTO_GEARS_PREFERENCES";
                break;
            case "RADII":
                filename = "RADII_PREFS";
                break;
        }
        return getSharedPreferences(filename, MODE_PRIVATE);
    }

    /**
     * Maps the switch's tag, which onBindViewHolder sets to the row label, to a boolean key in the
     * selected face's file. setChecked during binding also fires this listener when the state
     * changes, which writes back the value just read.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences.Editor editor = preferencesFor(selectedWatchface).edit();
            if (buttonView.getTag().equals(hour24Label)) {
                editor.putBoolean("HOUR_24", isChecked).apply();
            } else if (buttonView.getTag().equals(ambientColorLabel)) {
                editor.putBoolean("AMBIENT_COLOR", isChecked).apply();
            } else if (buttonView.getTag().equals(halfHourLabel)) {
                editor.putBoolean("HALF_HOUR_STOP", isChecked).apply();
            } else if (buttonView.getTag().equals(largeDigitsLabel)) {
                editor.putBoolean("LARGE_DIGITS", isChecked).apply();
            } else if (buttonView.getTag().equals(rangeIndicatorLabel)) {
                editor.putBoolean("RANGE_INDICATOR_TEXT", isChecked).apply();
            }
            editor.commit();
        }
    };

    /**
     * Unlock state is per face: the product id comes from the selected face key, so picking
     * another face can change which rows are enabled.
     */
    boolean isUnlocked() {
        return UnlockManager.isPurchased(this, UnlockManager.productIdFor(selectedWatchface));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Grouped as (data carries a finish extra) or (request code 100, used for the
            // complication chooser); either one closes this menu.
            if (data != null && data.hasExtra("finish") || requestCode == 100) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        // PREFERENCES holds the app-wide SELECTED_WATCHFACE key written by
        // SelectWatchfaceActivity.
        preferences = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        chooseColorLabel = getResources().getString(R.string.choose_color);
        customColorLabel = getResources().getString(R.string.custom_color);
        complicationLabel = getResources().getString(R.string.complication_data);
        hour24Label = getResources().getString(R.string.hour_24_mode);
        ambientColorLabel = getResources().getString(R.string.colored_ambient_mode);
        firstDayLabel = getResources().getString(R.string.first_day_of_week);
        // These three labels are literal text; the others come from string resources.
        rangeIndicatorLabel = "Range Indicators";
        largeDigitsLabel = "Large Digits";
        halfHourLabel = "Half Hour Increments";

        Log.d("Android_version", "" + Build.VERSION.SDK_INT);

        recyclerView = findViewById(R.id.recycler_view_config);

        boldTypeface = Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "montserrat_regular.ttf");

        // The adapter is attached before menuItems exists; onResume fills the list and calls
        // notifyDataSetChanged.
        adapter = new MenuAdapter();

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);

        NoOpLayoutCallback noOpCallback = new NoOpLayoutCallback();

        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this, noOpCallback));

        // Only on API 24 (N) and later is UnlockManager handed this activity and initialized; on
        // older releases the Unlock row shows a toast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            UnlockManager.currentActivity = this;
            UnlockManager.init(this);
        }
    }

    /**
     * Binds menuItems into ItemViewHolder rows and wires each row's tap action.
     */
    class MenuAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.

            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

            Log.d("Create", "" + viewType);
            return new ItemViewHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            final MenuItem item = menuItems.get(position);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            holder.titleView.setText(item.label);
            // Every branch sets visibility, because a recycled holder may have shown another kind
            // of row. Switch rows hide the icon and accessory, icon rows hide the switch, and rows
            // with neither hide the whole control container.
            if (item.hasSwitch) {
                holder.controlContainer.setVisibility(View.VISIBLE);
                holder.toggleSwitch.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                holder.accessoryView.setVisibility(View.GONE);
                holder.toggleSwitch.setOnCheckedChangeListener(checkedChangeListener);
                holder.toggleSwitch.setTag(item.label);
            } else if (item.iconRes > 0) {
                holder.controlContainer.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(item.iconRes);
                holder.iconView.setColorFilter(Color.parseColor("#E7E7E7"));
                holder.iconView.setVisibility(View.VISIBLE);
                holder.accessoryView.setVisibility(View.VISIBLE);
                holder.toggleSwitch.setVisibility(View.GONE);
            } else {
                holder.controlContainer.setVisibility(View.GONE);
            }

            viewHolder.itemView.setTag(position);

            // Reference match: only the row built from selectedFaceTitle in onResume is
            // highlighted.
            if (item.label == selectedFaceTitle) {
                holder.titleView.setTypeface(boldTypeface);
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTypeface(regularTypeface);
                holder.selectedIndicator.setVisibility(View.GONE);
            }

            // Entries after the first three are dimmed and disabled until unlocked
            if (!isUnlocked() && position > 2) {
                // Example: a locked ROTO_360 has Select Face, the face title and Unlock Features
                // at positions 0 to 2, so Choose Color at 3 and every row after it get alpha 0.5
                // and a disabled switch. Once unlocked, the Unlock row is gone and nothing is
                // dimmed.
                holder.titleView.setAlpha(0.5f);
                holder.iconView.setAlpha(0.5f);
                holder.toggleSwitch.setAlpha(0.5f);
                holder.accessoryView.setAlpha(0.5f);
                holder.toggleSwitch.setEnabled(false);
            } else {
                holder.titleView.setAlpha(1.0f);
                holder.iconView.setAlpha(1.0f);
                holder.toggleSwitch.setAlpha(1.0f);
                holder.accessoryView.setAlpha(1.0f);
                holder.toggleSwitch.setEnabled(true);
            }

            // Switch state is reread from the selected face's file on every bind.
            // RANGE_INDICATOR_TEXT defaults to true, the other keys to false.
            SharedPreferences prefs = preferencesFor(selectedWatchface);

            if (item.label == hour24Label) {
                holder.toggleSwitch.setChecked(prefs.getBoolean("HOUR_24", false));
            } else if (item.label == ambientColorLabel) {
                holder.toggleSwitch.setChecked(prefs.getBoolean("AMBIENT_COLOR", false));
            } else if (item.label == halfHourLabel) {
                holder.toggleSwitch.setChecked(prefs.getBoolean("HALF_HOUR_STOP", false));
            } else if (item.label == largeDigitsLabel) {
                holder.toggleSwitch.setChecked(prefs.getBoolean("LARGE_DIGITS", false));
            } else if (item.label == rangeIndicatorLabel) {
                holder.toggleSwitch.setChecked(prefs.getBoolean("RANGE_INDICATOR_TEXT", true));
            }

            // The handler captures this bind's item, position and holder. onResume rebuilds the
            // list and rebinds every row, so these captures follow the current list.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String label = item.label;
                    Intent intent = null;
                    if (label == selectFaceLabel) {
                        intent = new Intent(MainMenuActivity.this, SelectWatchfaceActivity.class);
                    } else if (label == unlockLabel) {
                        // Below API 24 the purchase screen is not opened; the toast shows and the
                        // tap ends here.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Toast.makeText(MainMenuActivity.this, "Open on phone", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        intent = new Intent(MainMenuActivity.this, PurchaseActivity.class);
                    } else {
                        // While the face is locked, every row other than Select Face and Unlock
                        // Features is ignored, whatever its position.
                        if (!isUnlocked()) {
                            return;
                        }

                        // Tapping anywhere on a switch row flips the switch. That fires
                        // checkedChangeListener, which stores the new value.
                        if (menuItems.get(position).hasSwitch) {
                            holder.toggleSwitch.setChecked(!holder.toggleSwitch.isChecked());
                            return;
                        }
                        // Each face has its own theme and custom color screens, chosen by the face
                        // key.
                        if (label == chooseColorLabel) {
                            Class<?> cls = null;
                            switch (selectedWatchface) {
                                case "TIMETUNER":
                                    cls = com.seldevik.watchfacepack.TimeTuner.ThemePickerActivity.class;
                                    break;
                                case "TYMOMETER":
                                    cls = com.seldevik.watchfacepack.Tymometer.ThemePickerActivity.class;
                                    break;
                                case "ROTO_360":
                                    cls = ThemePickerActivity.class;
                                    break;
                                case "ROTO_GEARS":
                                    cls = com.seldevik.watchfacepack.RotoGears.ThemePickerActivity.class;
                                    break;
                                case "RADII":
                                    cls = com.seldevik.watchfacepack.Radii.ThemePickerActivity.class;
                                    break;
                            }
                            intent = new Intent(MainMenuActivity.this, cls);
                        } else if (label == customColorLabel) {
                            Class<?> cls = null;
                            switch (selectedWatchface) {
                                case "TIMETUNER":
                                    cls = com.seldevik.watchfacepack.TimeTuner.CustomColorActivity.class;
                                    break;
                                case "TYMOMETER":
                                    cls = com.seldevik.watchfacepack.Tymometer.CustomColorActivity.class;
                                    break;
                                case "ROTO_360":
                                    cls = CustomColorActivity.class;
                                    break;
                                case "ROTO_GEARS":
                                    cls = com.seldevik.watchfacepack.RotoGears.CustomColorActivity.class;
                                    break;
                                case "RADII":
                                    cls = com.seldevik.watchfacepack.Radii.CustomColorActivity.class;
                                    break;
                            }
                            intent = new Intent(MainMenuActivity.this, cls);
                        } else {
                            if (label == complicationLabel) {
                                // Opens the complication provider chooser for this pack's
                                // WatchFaceService with complication id 1 and the listed values as
                                // accepted types. It uses request code 100, so its return finishes
                                // this menu in onActivityResult.
                                ComponentName componentName = new ComponentName(MainMenuActivity.this, WatchFaceService.class);
                                startActivityForResult(
                                        ComplicationHelperActivity.createProviderChooserHelperIntent(MainMenuActivity.this, componentName, 1, 5, 6, 3, 7),
                                        100);
                                return;
                            } else if (label == firstDayLabel) {
                                intent = new Intent(MainMenuActivity.this, FirstDayOfWeekActivity.class);
                            } else {
                                // Rows with no action, such as the face title row, do nothing.
                                return;
                            }
                        }
                    }
                    // Request code 0: on return, the launched screen closes this menu only by
                    // sending a finish extra.
                    startActivityForResult(intent, 0);
                }
            });
        }

        @Override
        public int getItemCount() {
            return menuItems.size();
        }

    }

    /**
     * Rebuilds the menu each time the activity comes forward, so a face picked in
     * SelectWatchfaceActivity or a new purchase shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UnlockManager.refresh();
        // Defaults to ROTO_360 when no face has been picked yet.
        selectedWatchface = preferences.getString("SELECTED_WATCHFACE", "ROTO_360");
        selectedFaceTitle = faceTitleFor(selectedWatchface).toUpperCase();
        menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(selectFaceLabel, R.drawable.ic_watch));
        // Face title row with iconRes 0, so it shows as plain text with no control.
        menuItems.add(new MenuItem(selectedFaceTitle, 0));
        // While locked, the Unlock row sits at position 2, just before the first dimmed row.
        if (!isUnlocked()) {
            menuItems.add(new MenuItem(unlockLabel, R.drawable.ic_lock));
        }
        menuItems.add(new MenuItem(chooseColorLabel, R.drawable.ic_color_pallette));
        menuItems.add(new MenuItem(customColorLabel, R.drawable.ic_format_color_fill));
        // Extra rows for each face; ROTO_360 and ROTO_GEARS get the complication row only on API
        // 24 and later.
        if (selectedWatchface.equals("RADII")) {
            menuItems.add(new MenuItem(firstDayLabel, R.drawable.ic_date_range));
            menuItems.add(new MenuItem(hour24Label, true));
        } else if (selectedWatchface.equals("ROTO_360")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                menuItems.add(new MenuItem(complicationLabel, R.drawable.ic_complications));
            }
        } else if (selectedWatchface.equals("TYMOMETER")) {
            menuItems.add(new MenuItem(hour24Label, true));
            menuItems.add(new MenuItem(rangeIndicatorLabel, true));
            menuItems.add(new MenuItem(largeDigitsLabel, true));
        } else if (selectedWatchface.equals("TIMETUNER")) {
            menuItems.add(new MenuItem(hour24Label, true));
        } else if (selectedWatchface.equals("ROTO_GEARS")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                menuItems.add(new MenuItem(complicationLabel, R.drawable.ic_complications));
            }
            menuItems.add(new MenuItem(halfHourLabel, true));
        }
        // The colored ambient switch is the last row for every face.
        menuItems.add(new MenuItem(ambientColorLabel, true));
        adapter.notifyDataSetChanged();

    }
}
