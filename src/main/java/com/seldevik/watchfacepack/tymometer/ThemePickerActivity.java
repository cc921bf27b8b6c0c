/*
 * Shows eight preset themes for the Tymometer face and applies the tapped one. onCreate loads the
 * bundled font, attaches a round wearable list over the themes array, and then creates a
 * ThemeBuilder and the TYMO_PREFS editor. Each row is drawn with its swatch color and a badge
 * tinted black for dark themes or white for light ones. A tap loads the preset whose number equals
 * the row position and saves it through the editor. It then ends the activity with result code 101
 * and a finish extra.
 */
package com.seldevik.watchfacepack.Tymometer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.wear.widget.WearableLinearLayoutManager;
import android.support.wear.widget.WearableRecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldevik.watchfacepack.ItemViewHolder;
import com.seldevik.watchfacepack.R;

public class ThemePickerActivity extends android.support.wearable.activity.WearableActivity {

    private class ThemeEntry {
        String label;
        int color;
        /**
         * Sets the badge tint: true gives a black badge and false a white one.
         */
        boolean dark;

        public ThemeEntry(String label, int color, boolean dark) {
            this.label = label;
            this.color = color;
            this.dark = dark;
        }
    }

    private class ThemeAdapter
        extends WearableRecyclerView.Adapter<ItemViewHolder>{

        ThemeEntry[] entries;

        public ThemeAdapter(Context c, ThemeEntry[] entries) {
            this.entries = entries;
        }

        @Override
        public int getItemCount() {
            return entries.length;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            holder.titleView.setText(entries[position].label);
            // The typeface field is loaded in onCreate before the adapter is created, so it is set
            // by the time rows bind.
            holder.titleView.setTypeface(typeface);
            holder.detailView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.color_icon);
            holder.iconView.setColorFilter(entries[position].color);
            holder.iconView.setScaleX(1.4f);
            holder.iconView.setScaleY(1.4f);
            // ItemViewHolder casts badgeView to ImageView, so the list_item layout must provide an
            // ImageView in that slot.
            holder.badgeView.setColorFilter(entries[position].dark ? Color.BLACK: Color.WHITE);
            // position is fixed at bind time. The themes array never changes size, so the captured
            // position stays the row's index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each case passes its own position to loadPreset, so row n saves preset n,
                    // and the themes order must follow the preset numbering. A position outside
                    // 0–7 saves nothing but still finishes below.
                    switch(position) {
                        case 0:
                            themeBuilder.loadPreset(0).save(prefsEditor);
                            break;
                        case 1:
                            themeBuilder.loadPreset(1).save(prefsEditor);
                            break;
                        case 2:
                            themeBuilder.loadPreset(2).save(prefsEditor);
                            break;
                        case 3:
                            themeBuilder.loadPreset(3).save(prefsEditor);
                            break;
                        case 4:
                            themeBuilder.loadPreset(4).save(prefsEditor);
                            break;
                        case 5:
                            themeBuilder.loadPreset(5).save(prefsEditor);
                            break;
                        case 6:
                            themeBuilder.loadPreset(6).save(prefsEditor);
                            break;
                        case 7:
                            themeBuilder.loadPreset(7).save(prefsEditor);
                            break;
                    }

                    //Quit activity
                    Intent i = new Intent();
                    i.putExtra("finish", true);
                    setResult(101, i);
                    finish();
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent,false);
            return new ItemViewHolder(layoutView);
        }
    }

    WearableRecyclerView recyclerView;
    Typeface typeface;


    final int yellow = Color.rgb(255, 183, 21);
    final int cyan = Color.rgb(36, 225, 255);
    final int teal = Color.parseColor("#00D9AC");
    final int red = Color.rgb(237,28,36);
    final int scarlet = Color.rgb(237, 28,36);
    final int orange = Color.rgb(255, 151, 0);
    final int deepTeal = Color.rgb(9, 58, 63);
    final int mint = Color.parseColor("#00D9AC");

    /**
     * The first four rows are dark (black badge) and the last four are light (white badge).
     * scarlet equals red and mint equals teal, so the two Red rows have identical swatches and
     * differ only by badge tint, and the same holds for the two Green rows.
     */
    ThemeEntry[] themes = {
            new ThemeEntry("Red", scarlet, true),
            new ThemeEntry("Yellow", orange, true),
            new ThemeEntry("Blue", deepTeal, true),
            new ThemeEntry("Green", mint, true),

            new ThemeEntry("Red", red, false),
            new ThemeEntry("Yellow", yellow, false),
            new ThemeEntry("Blue", cyan, false),
            new ThemeEntry("Green", teal, false),
    };

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Shared by every row's click handler and created in onCreate.
     */
    ThemeBuilder themeBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        typeface = Typeface.createFromAsset(getAssets(),"montserrat_regular.ttf");
        recyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view_config);
        ThemeAdapter adapter = new ThemeAdapter(this, themes);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));

        // Created after the adapter is attached. This order works because the click handlers that
        // use themeBuilder and prefsEditor cannot run before onCreate returns.
        themeBuilder = new ThemeBuilder();
        prefs = getSharedPreferences("TYMO_PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }
}
