/*
 * Offers eight fixed color themes for the TimeTuner face and applies the tapped one in a single
 * step. onCreate loads the bundled font, fills a round wearable list from the palette array, and
 * opens the TIMETUNER_PREFS editor. Each row's click handler maps its position to a background,
 * accent and text color and writes them through saveTheme. It then ends the activity with result
 * code 101 and a finish extra. The palette order and the switch cases must stay aligned, because
 * the row index alone decides which colors are saved.
 */
package com.seldevik.watchfacepack.TimeTuner;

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

    /**
     * A row: a label plus the swatch color shown in its icon.
     */
    private class ThemeEntry {
        String label;
        int color;

        public ThemeEntry(String label, int color) {
            this.label = label;
            this.color = color;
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
            // The typeface field is loaded in onCreate before the adapter is created, so it is
            // already set when rows bind.
            holder.titleView.setTypeface(typeface);
            holder.detailView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.color_icon);
            holder.iconView.setColorFilter(entries[position].color);
            holder.iconView.setScaleX(1.4f);
            holder.iconView.setScaleY(1.4f);
            holder.badgeView.setVisibility(View.GONE);
            // position is captured at bind time. The palette never changes size, so the captured
            // position remains the row's index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Maps the index to a theme with arguments in the order background, accent,
                    // text. For example, row 0 gives black/red/white and row 3 gives
                    // brightRed/black/white. A position outside 0–7 saves nothing but still
                    // finishes below.
                    switch(position) {
                        case 0:
                            saveTheme(Color.BLACK, red, Color.WHITE);
                            break;
                        case 1:
                            saveTheme(Color.WHITE, red, Color.BLACK);
                            break;
                        case 2:
                            saveTheme(yellow, red, Color.BLACK);
                            break;
                        case 3:
                            saveTheme(brightRed, Color.BLACK, Color.WHITE);
                            break;
                        case 4:
                            saveTheme(blue, nearBlack, Color.WHITE);
                            break;
                        case 5:
                            saveTheme(purple, red, Color.WHITE);
                            break;
                        case 6:
                            saveTheme(pink, charcoal, Color.WHITE);
                            break;
                        case 7:
                            saveTheme(green, gray, Color.WHITE);
                            break;
                    }

                    // Runs after every tap, whichever case matched, so the screen closes once a
                    // theme has been queued for writing.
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


    /**
     * These are the colors used by the switch above. red is the accent for four of the eight
     * themes, in rows 0, 1, 2 and 5.
     */
    final int red = Color.rgb(237,28,36);
    final int brightRed = Color.rgb(247, 44, 37);
    final int yellow = Color.rgb(255,183,21);
    final int blue = Color.rgb(0, 136, 204);
    final int nearBlack = Color.rgb(26, 26, 26);
    final int purple = Color.rgb(49, 24, 71);
    final int pink = Color.rgb(236, 64, 103);
    final int green = Color.rgb(110, 209, 90);
    final int charcoal = Color.rgb(26, 26, 26);
    final int gray = Color.rgb(51, 51, 51);


    /**
     * Each swatch's hex value equals the background color that the same index passes to saveTheme.
     * For example, Yellow #FFB715 is rgb(255,183,21), the yellow field. Changing one without the
     * other makes the swatch misrepresent the theme that gets saved.
     */
    ThemeEntry[] palette = {
            new ThemeEntry("Black", Color.BLACK),
            new ThemeEntry("White", Color.WHITE),
            new ThemeEntry("Yellow", Color.parseColor("#FFB715")),
            new ThemeEntry("Red", Color.parseColor("#F72C25")),
            new ThemeEntry("Blue", Color.parseColor("#0088CC")),
            new ThemeEntry("Purple", Color.parseColor("#311847")),
            new ThemeEntry("Pink", Color.parseColor("#EC4067")),
            new ThemeEntry("Green", Color.parseColor("#6ED15A"))
    };

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Writes the text color to both TEXT_COLOR and MARKER_COLOR and the accent to INDEX_COLOR.
     * BACKGROUND, TEXT_COLOR and INDEX_COLOR are the keys this face's custom-color screen reads
     * back from TIMETUNER_PREFS.
     */
    private void saveTheme(int bgColor, int accentColor, int textColor) {
        prefsEditor.putInt("BACKGROUND", bgColor);
        prefsEditor.putInt("TEXT_COLOR", textColor);
        prefsEditor.putInt("MARKER_COLOR", textColor);
        prefsEditor.putInt("INDEX_COLOR", accentColor);
        prefsEditor.putInt("INDEX_COLOR", accentColor);
        prefsEditor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        recyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view_config);
        typeface = Typeface.createFromAsset(getAssets(),"montserrat_regular.ttf");
        ThemeAdapter adapter = new ThemeAdapter(this, palette);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));

        // The editor is opened after the adapter is attached. This order works because the click
        // handlers, the only users of prefsEditor, cannot run until onCreate has returned.
        prefs = getSharedPreferences("TIMETUNER_PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }
}
