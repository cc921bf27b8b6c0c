/*
 * Lets the wearer pick custom background, text and accent colors for the TimeTuner face and stores
 * them in the TIMETUNER_PREFS preferences. onCreate loads the three stored colors, wraps them in a
 * three-row entries array, and hands that same array to ColorAdapter for a round wearable list.
 * Tapping a row launches the color picker with that row's current color and request code 201, 202
 * or 203. onActivityResult copies the picked color into both the matching field and the shared
 * entry, writes all three colors through saveColors, and redraws the list. onCreate must run
 * first, because the listeners and the result handler use the prefsEditor, entries and adapter it
 * sets up.
 */
package com.seldevik.watchfacepack.TimeTuner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wear.widget.WearableLinearLayoutManager;
import android.support.wear.widget.WearableRecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldevik.watchfacepack.ItemViewHolder;
import com.seldevik.watchfacepack.R;

import org.jraf.android.androidwearcolorpicker.app.ColorPickActivity;

public class CustomColorActivity extends android.support.wearable.activity.WearableActivity {

    /**
     * Kept as a field so onActivityResult can call notifyDataSetChanged after a pick.
     */
    ColorAdapter adapter;
    /**
     * This is the same array object the adapter holds, so changing entries[i].color here is what
     * the list shows on the next bind. Index 0 is background, 1 is foreground (text) and 2 is
     * accent.
     */
    ColorEntry[] entries;

    WearableRecyclerView recyclerView;

    /**
     * These are the current working colors. onActivityResult replaces one at a time, but
     * saveColors writes all three, so the two unchanged colors are rewritten with their loaded
     * values.
     */
    int backgroundColor, textColor, accentColor;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    /**
     * One list row: a label and the int color used to tint its swatch.
     */
    private class ColorEntry {
        String label;
        int color;

        ColorEntry(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    private class ColorAdapter
        extends WearableRecyclerView.Adapter<ItemViewHolder>{

        ColorEntry[] entries;

        public ColorAdapter(Context c, ColorEntry[] entries) {
            this.entries = entries;
        }

        @Override
        public int getItemCount() {
            return entries.length;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            holder.titleView.setText(entries[position].label);
            holder.detailView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.color_icon);
            // Tinting the shared color_icon drawable is what shows each row's current color; after
            // a pick, notifyDataSetChanged rebinds the row and re-tints it.
            holder.iconView.setColorFilter(entries[position].color);
            holder.iconView.setScaleX(1.4f);
            holder.iconView.setScaleY(1.4f);
            holder.badgeView.setVisibility(View.GONE);
            // position is captured at bind time. The entries array never changes size and rows are
            // never inserted or removed, so the captured position stays the row's index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i;
                    // The row index picks both the picker's starting color and the request code:
                    // 201 for row 0, 202 for row 1 and 203 for row 2. onActivityResult relies on
                    // this same mapping, and any other position starts nothing.
                    switch(position) {
                        case 0:
                            i = new ColorPickActivity.IntentBuilder().oldColor(backgroundColor).build(CustomColorActivity.this);
                            startActivityForResult(i, 201);
                            break;
                        case 1:
                            i = new ColorPickActivity.IntentBuilder().oldColor(textColor).build(CustomColorActivity.this);
                            startActivityForResult(i, 202);
                            break;
                        case 2:
                            i = new ColorPickActivity.IntentBuilder().oldColor(accentColor).build(CustomColorActivity.this);
                            startActivityForResult(i, 203);
                            break;
                    }

                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent,false);
            return new ItemViewHolder(layoutView);
        }
    }

    /**
     * The parameters run background, accent, text, which differs from the field order. The text
     * color goes to both TEXT_COLOR and MARKER_COLOR and the accent to INDEX_COLOR. apply() queues
     * the write without blocking the UI thread.
     */
    private void saveColors(int bgColor, int accentColor, int textColor) {
        prefsEditor.putInt("BACKGROUND", bgColor);
        prefsEditor.putInt("TEXT_COLOR", textColor);
        prefsEditor.putInt("MARKER_COLOR", textColor);
        prefsEditor.putInt("INDEX_COLOR", accentColor);
        prefsEditor.putInt("INDEX_COLOR", accentColor);
        prefsEditor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, or one that returns no intent, leaves the colors and preferences
        // untouched.
        if (data == null || resultCode == RESULT_CANCELED) {
            return;
        }

        // For example, picking a color for row 1 returns code 202, which updates textColor and
        // entries[1]. An unrecognized code updates nothing but still falls through to the save and
        // refresh below.
        switch(requestCode) {
            case 201:
                backgroundColor = ColorPickActivity.getPickedColor(data);
                entries[0].color = backgroundColor;
                break;
            case 202:
                textColor = ColorPickActivity.getPickedColor(data);
                entries[1].color = textColor;
                break;
            case 203:
                accentColor = ColorPickActivity.getPickedColor(data);
                entries[2].color = accentColor;
                break;
        }

        saveColors(backgroundColor, accentColor, textColor);

        // Rebinds every row so the changed swatch is re-tinted. No new array is needed because
        // entries was changed in place.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        // The preferences must be opened before the reads below. The editor is created once and
        // reused for every later save.
        prefs = getSharedPreferences("TIMETUNER_PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        backgroundColor = prefs.getInt("BACKGROUND", Color.BLACK);
        textColor = prefs.getInt("TEXT_COLOR",  Color.WHITE);
        // The defaults apply only when a key is missing: a black background, white text and an
        // rgb(237,28,36) accent. The accent is read from INDEX_COLOR, the key saveColors writes it
        // to.
        accentColor = prefs.getInt("INDEX_COLOR", Color.rgb(237,28,36));

        entries = new ColorEntry[] {
                new ColorEntry("Background", backgroundColor),
                new ColorEntry("Foreground", textColor),
                new ColorEntry("Accent", accentColor)
        };

        recyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view_config);
        adapter = new ColorAdapter(this, entries);
        recyclerView.setAdapter(adapter);
        // The list always has three rows, so a fixed size is declared.
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));
    }
}
