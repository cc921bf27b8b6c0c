/*
 * Offers eight preset color themes and saves the one tapped through RadiiSettings. The themes
 * array supplies each row's name and swatch color. ThemeAdapter renders the rows in a font loaded
 * from assets. A tap applies the matching Theme constant and saves it to the RADII_PREFS editor.
 * The screen then finishes with result code 101 and a finish extra set to true. A switch matches
 * row positions to Theme constants, so the array order and the switch cases must agree.
 */
package com.seldevik.watchfacepack.Radii;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wear.widget.WearableLinearLayoutManager;
import android.support.wear.widget.WearableRecyclerView;
import android.support.wearable.activity.WearableActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldevik.watchfacepack.R;
import com.seldevik.watchfacepack.ItemViewHolder;
import com.seldevik.watchfacepack.radii.Theme;

public class ThemePickerActivity extends WearableActivity {
    WearableRecyclerView recyclerView;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    RadiiSettings settings;

    /**
     * Loaded in onCreate before the list binds any rows, then set on every title in
     * onBindViewHolder.
     */
    Typeface typeface;

    /**
     * These colors only tint the swatches; the Theme constant chosen in onClick decides what is
     * saved, not these values. The array index is the position that the switch reads.
     */
    ThemeEntry[] themes = {
            new ThemeEntry("Black", Color.BLACK),
            new ThemeEntry("White", Color.WHITE),
            new ThemeEntry("Orange", Color.parseColor("#ff5534")),
            new ThemeEntry("Light Green", Color.parseColor("#48dc6c")),
            new ThemeEntry("Blue", Color.parseColor("#186ded")),
            new ThemeEntry("Green", Color.parseColor("#00d8ae")),
            new ThemeEntry("Pink", Color.parseColor("#ff2d55")),
            new ThemeEntry("Red", Color.parseColor("#c1272d"))
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        recyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view_config);
        typeface = Typeface.createFromAsset(getAssets(), "montserrat_regular.ttf");

        ThemeAdapter adapter = new ThemeAdapter(this, themes);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));

        // Settings and editor are set up after the adapter is attached. They are used only in
        // click handlers, which cannot run until onCreate has returned.
        settings = new RadiiSettings();
        prefs = getSharedPreferences("RADII_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    private class ThemeEntry {
        String name;
        int color;

        public ThemeEntry(String theme_name, int theme_color) {
            name = theme_name;
            color = theme_color;
        }
    }

    private class ThemeAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        ThemeEntry[] entries;

        public ThemeAdapter(Context context, ThemeEntry[] items) {
            entries = items;
        }

        @Override
        public int getItemCount() {
            return entries.length;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.list_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.titleView.setText(entries[position].name);
            holder.titleView.setTypeface(typeface);
            holder.detailView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.color_icon);
            // The swatch is the shared color_icon drawable, tinted with the entry color and scaled
            // up 1.4 times below.
            holder.iconView.setColorFilter(entries[position].color);

            holder.iconView.setScaleX(1.4f);
            holder.iconView.setScaleY(1.4f);

            holder.actionView.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // List positions 3 and 4 map to theme indices 4 and 3.
                    switch (position) {
                        // Example: tapping the fourth row, Light Green, gives position 3, and
                        // position 3 applies THEME_LIGHTGREEN.
                        case 0:
                            settings.applyTheme(Theme.THEME_BLACK).saveTo(editor);
                            break;
                        case 1:
                            settings.applyTheme(Theme.THEME_WHITE).saveTo(editor);
                            break;
                        case 2:
                            settings.applyTheme(Theme.THEME_ORANGE).saveTo(editor);
                            break;
                        case 3:
                            settings.applyTheme(Theme.THEME_LIGHTGREEN).saveTo(editor);
                            break;
                        case 4:
                            settings.applyTheme(Theme.THEME_BLUE).saveTo(editor);
                            break;
                        case 5:
                            settings.applyTheme(Theme.THEME_GREEN).saveTo(editor);
                            break;
                        case 6:
                            settings.applyTheme(Theme.THEME_PINK).saveTo(editor);
                            break;
                        case 7:
                            settings.applyTheme(Theme.THEME_RED).saveTo(editor);
                            break;
                    }

                    // A position outside 0 to 7 saves nothing but still finishes with the same
                    // result.
                    Intent i = new Intent();
                    i.putExtra("finish", true);
                    // Result code 101 together with the finish extra tells the starting activity
                    // that a theme was chosen.
                    setResult(101, i);
                    finish();
                }
            });
        }
    }
}
