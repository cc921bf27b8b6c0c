/*
 * Lets the user choose three face colors (background, foreground and accent), each through a color
 * picker opened from a round list. onCreate reads the current colors from RADII_PREFS and builds
 * one ColorEntry per color, which ColorAdapter shows as a tinted swatch row. Tapping a row starts
 * ColorPickActivity with request code 201, 202 or 203. onActivityResult maps that code back to a
 * field and an entry, passes all three colors to RadiiSettings through applyColors, and redraws
 * the list. Array index, adapter position and request code must stay in step.
 */
package com.seldevik.watchfacepack.Radii;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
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

import org.jraf.android.androidwearcolorpicker.app.ColorPickActivity;

public class CustomColorActivity extends WearableActivity {
    /**
     * Created once in onCreate; editor is reused for every save that applyColors makes.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Working copies of the three colors: they seed the picker and are passed to applyColors, so
     * they must always match the colors held in entries.
     */
    int backgroundColor;
    int bubbleColor;
    int dotColor;

    WearableRecyclerView recyclerView;

    ColorAdapter adapter;

    /**
     * Index 0 is background, 1 is foreground (bubble color) and 2 is accent (dot color);
     * onActivityResult writes into these indices directly.
     */
    ColorEntry[] entries;

    RadiiSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        prefs = getSharedPreferences("RADII_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        settings = new RadiiSettings();

        // The defaults apply only when a key has never been stored: a black background, white
        // bubbles and a red accent.
        backgroundColor = prefs.getInt("BACKGROUND_COLOR", Color.BLACK);
        bubbleColor = prefs.getInt("BUBBLE_COLOR", Color.WHITE);
        dotColor = prefs.getInt("DOT_COLOR", Color.parseColor("#c1272d"));

        Resources resources = getResources();
        entries = new ColorEntry[] {
                new ColorEntry(resources.getString(R.string.background), backgroundColor),
                new ColorEntry(resources.getString(R.string.foreground), bubbleColor),
                new ColorEntry(resources.getString(R.string.accent), dotColor)
        };

        recyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view_config);
        adapter = new ColorAdapter(this, entries);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled or empty result leaves colors and preferences untouched; an unrecognised
        // request code still reaches applyColors with the values unchanged.
        if (resultData == null || resultCode == RESULT_CANCELED) return;

        // Each code matches the row that launched the picker: 201 for row 0, 202 for row 1 and 203
        // for row 2.
        switch (requestCode) {
            case 201: backgroundColor = ColorPickActivity.getPickedColor(resultData);
                entries[0].color = backgroundColor;
                break;
            case 202: bubbleColor = ColorPickActivity.getPickedColor(resultData);
                entries[1].color = bubbleColor;
                break;
            case 203: dotColor = ColorPickActivity.getPickedColor(resultData);
                entries[2].color = dotColor;
                break;
        }

        // All three colors are applied again even when only one changed, because applyColors
        // writes the whole set together; notifyDataSetChanged then rebinds the rows so the swatch
        // shows the new color.
        applyColors(backgroundColor, dotColor, bubbleColor);
        adapter.notifyDataSetChanged();
    }

    // Writes every color setting of the face, grouped by background, bubble and dot color.
    private void applyColors(int backgroundColor, int dotColor, int bubbleColor) {
        // Hour and minute text are drawn in the background color; ring, ticks and battery share
        // the bubble color, and seconds share the dot color. The parameters come in the order
        // background, dot, bubble, which is not the order the fields are declared in.
        settings.setBackgroundColor(backgroundColor).setHourTextColor(backgroundColor).setMinuteTextColor(backgroundColor)
                .setHourBubbleColor(bubbleColor).setMinuteBubbleColor(bubbleColor)
                .setDateBubbleColor(bubbleColor).setDayBubbleColor(bubbleColor).setRingColor(bubbleColor)
                .setTickColor(bubbleColor).setBatteryColor(bubbleColor)
                .setDotColor(dotColor).setSecondsColor(dotColor).saveTo(editor);
    }

    /**
     * Row model: a display label and the color used to tint its swatch. The color is changed in
     * place after a pick.
     */
    private class ColorEntry {
        String name;
        int color;

        ColorEntry (String color_name, int color_value) {
            name = color_name;
            color = color_value;
        }
    }

    /**
     * Keeps the activity's own array rather than a copy, so changes to an entry show up after
     * notifyDataSetChanged.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        ColorEntry[] entries;

        public ColorAdapter (Context context, ColorEntry[] items) {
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
        public void onBindViewHolder (ItemViewHolder holder, int position) {
            holder.titleView.setText(entries[position].name);
            // Detail and action views from the shared list_item layout are hidden, so only the
            // title and swatch show.
            holder.detailView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.color_icon);
            // One drawable tinted with the entry color becomes the swatch, and the scale calls
            // below enlarge it 1.4 times.
            holder.iconView.setColorFilter(entries[position].color);

            holder.iconView.setScaleX(1.4f);
            holder.iconView.setScaleY(1.4f);

            holder.actionView.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;

                    // The picker opens on the color currently held in the matching field. The
                    // request code tells onActivityResult which color to update.
                    switch (position) {
                        case 0: intent = new ColorPickActivity.IntentBuilder().oldColor(backgroundColor).build(CustomColorActivity.this);
                            startActivityForResult(intent, 201); break;
                        case 1: intent = new ColorPickActivity.IntentBuilder().oldColor(bubbleColor).build(CustomColorActivity.this);
                            startActivityForResult(intent, 202); break;
                        case 2: intent = new ColorPickActivity.IntentBuilder().oldColor(dotColor).build(CustomColorActivity.this);
                            startActivityForResult(intent, 203); break;
                    }
                }
            });
        }
    }
}
