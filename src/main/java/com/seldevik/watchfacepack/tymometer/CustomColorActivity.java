/*
 * Lets the wearer choose custom background, foreground and accent colors for the Tymometer face,
 * kept in TYMO_PREFS. onCreate reads the stored colors, builds a three-row entries array shared
 * with ColorAdapter, and creates one ThemeBuilder for the activity. A tapped row opens the color
 * picker, seeded with that row's current color, under request code 201, 202 or 203.
 * onActivityResult stores the pick in the matching field and entry, passes all three colors to the
 * ThemeBuilder through saveColors, and then refreshes the list.
 */
package com.seldevik.watchfacepack.Tymometer;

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

    ColorAdapter adapter;
    /**
     * Shared by reference with the adapter: index 0 is background, 1 is foreground and 2 is
     * accent.
     */
    ColorEntry[] entries;

    WearableRecyclerView recyclerView;

    /**
     * These are the working colors. Only one changes per pick, but all three are handed to the
     * builder on each save.
     */
    int backgroundColor, foregroundColor, accentColor;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Created once in onCreate and reused for every save. Each save sets background, foreground
     * and accent on it before saving.
     */
    ThemeBuilder themeBuilder;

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
            // The tint is the only sign of a row's current color; rebinding after
            // notifyDataSetChanged re-tints it.
            holder.iconView.setColorFilter(entries[position].color);
            holder.iconView.setScaleX(1.4f);
            holder.iconView.setScaleY(1.4f);
            holder.badgeView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i;
                    // The row index sets the picker's starting color and request code: row 0 gets
                    // 201 with backgroundColor, row 1 gets 202 with foregroundColor, and row 2
                    // gets 203 with accentColor. onActivityResult relies on these same codes.
                    switch(position) {
                        case 0:
                            i = new ColorPickActivity.IntentBuilder().oldColor(backgroundColor).build(CustomColorActivity.this);
                            startActivityForResult(i, 201);
                            break;
                        case 1:
                            i = new ColorPickActivity.IntentBuilder().oldColor(foregroundColor).build(CustomColorActivity.this);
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
     * The parameters run background, accent, foreground. The chain sets each color on the builder
     * and then writes through the activity's single prefsEditor.
     */
    private void saveColors(int backgroundColor, int accentColor, int foregroundColor) {
        themeBuilder.setBackground(backgroundColor)
                .setForeground(foregroundColor)
                .setAccent(accentColor)
                .save(prefsEditor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result, or one with no intent, leaves every color and preference unchanged.
        if (data == null || resultCode == RESULT_CANCELED) {
            return;
        }

        // For example, a pick for row 2 returns 203, which updates accentColor and entries[2]. Any
        // other code changes nothing but still reaches the save and refresh below.
        switch(requestCode) {
            case 201:
                backgroundColor = ColorPickActivity.getPickedColor(data);
                entries[0].color = backgroundColor;
                break;
            case 202:
                foregroundColor = ColorPickActivity.getPickedColor(data);
                entries[1].color = foregroundColor;
                break;
            case 203:
                accentColor = ColorPickActivity.getPickedColor(data);
                entries[2].color = accentColor;
                break;
        }

        saveColors(backgroundColor, accentColor, foregroundColor);

        // Rebinds all rows so the edited swatch shows its new tint.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        prefs = getSharedPreferences("TYMO_PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        themeBuilder = new ThemeBuilder();

        // These defaults are used when a key is missing: black, white and #c1272d. Saved choices
        // reappear here only if ThemeBuilder.save writes these same three keys.
        backgroundColor = prefs.getInt("BACKGROUND_COLOR", Color.BLACK);
        foregroundColor = prefs.getInt("FOREGROUND_COLOR",  Color.WHITE);
        accentColor = prefs.getInt("ACCENT_COLOR", Color.parseColor("#c1272d"));

        entries = new ColorEntry[] {
                new ColorEntry("Background", backgroundColor),
                new ColorEntry("Foreground", foregroundColor),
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
