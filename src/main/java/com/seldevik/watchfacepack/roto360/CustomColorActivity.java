/*
 * Lets the user set the three Roto360 colors (background, foreground, accent) one at a time
 * through an external color picker, and stores them in the "ROTO_360_PREFS" preferences. onCreate
 * loads the stored values, or defaults, into the int fields and into a three-row options array
 * that the adapter shares by reference. Tapping a row starts ColorPickActivity with request code
 * 201, 202 or 203 for position 0, 1 or 2. onActivityResult maps that code back to the matching
 * field and row, writes all three colors and redraws the list. ThemePickerActivity in this package
 * writes the same keys to the same file, so a theme choice and a custom choice overwrite each
 * other.
 */
package com.seldevik.watchfacepack.Roto360;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wear.widget.WearableLinearLayoutManager;
import android.support.wear.widget.WearableRecyclerView;
import android.support.wearable.activity.WearableActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldevik.watchfacepack.ItemViewHolder;
import com.seldevik.watchfacepack.R;

import org.jraf.android.androidwearcolorpicker.app.ColorPickActivity;

/**
 * Custom color picker for Roto360 watch faces
 * Background color, foreground color and accent color
 */
public class CustomColorActivity extends WearableActivity {

    WearableRecyclerView recyclerView;
    ColorAdapter adapter;
    /**
     * Same array object the adapter holds. Index 0 is background, 1 foreground and 2 accent, and
     * onActivityResult relies on that order.
     */
    ColorOption options[];
    /**
     * Current colors. Each one seeds its picker's starting color, and all three are written
     * together by saveColors, so every field must be loaded before the first save.
     */
    int backgroundColor, foregroundColor, accentColor;
    SharedPreferences prefs;
    /**
     * Created once in onCreate and reused for every save.
     */
    SharedPreferences.Editor editor;

    /**
     * ThemePickerActivity in this package takes foreground second, so keep each caller matched to
     * its own class. apply() updates the in-memory values at once and writes the file in the
     * background.
     */
    private void saveColors(int background, int accent, int foreground) {
        editor.putInt("BACKGROUND_COLOR", background);
        editor.putInt("FOREGROUND_COLOR", foreground);
        editor.putInt("ACCENT_COLOR", accent);
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no Intent, leaves the fields and preferences
        // unchanged.
        if (data == null || resultCode == android.app.Activity.RESULT_CANCELED) return;
        // Codes match those set in onBindViewHolder. Any other code skips every case but still
        // rewrites the three current values and refreshes the list.
        switch (requestCode) {
            // background color
            case 201:
                backgroundColor = ColorPickActivity.getPickedColor(data);
                // The row object is updated as well, because the adapter tints icons from options,
                // not from the fields.
                options[0].color = backgroundColor;
                break;
            // foreground color
            case 202:
                foregroundColor = ColorPickActivity.getPickedColor(data);
                options[1].color = foregroundColor;
                break;
            // accent color
            case 203:
                accentColor = ColorPickActivity.getPickedColor(data);
                options[2].color = accentColor;
                break;
        }
        // Arguments follow this class's order (background, accent, foreground), so a picked accent
        // lands under ACCENT_COLOR and not FOREGROUND_COLOR.
        saveColors(backgroundColor, accentColor, foregroundColor);
        // Rebinds all three rows so the changed swatch is drawn with its new tint.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        prefs = getSharedPreferences("ROTO_360_PREFS", MODE_PRIVATE);
        editor = prefs.edit();
        // Missing keys fall back to a black background, a white foreground and an rgb(237,28,36)
        // accent. These defaults are only displayed until a successful pick saves them.
        backgroundColor = prefs.getInt("BACKGROUND_COLOR", Color.BLACK);
        foregroundColor = prefs.getInt("FOREGROUND_COLOR", Color.WHITE);
        accentColor = prefs.getInt("ACCENT_COLOR", Color.rgb(237,28,36));

        // The order here fixes which row opens which picker and which request code comes back.
        options = new ColorOption[3];
        options[0] = new ColorOption("Background", backgroundColor);
        options[1] = new ColorOption("Foreground", foregroundColor);
        options[2] = new ColorOption("Accent", accentColor);

        recyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view_config);
        adapter = new ColorAdapter(this, options);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Lets the first and last rows scroll to the vertical center of the screen.
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));
    }

    /**
     * Renders each ColorOption as a row with its label and a tinted color icon, and hides the
     * detail and extra views.
     */
    private class ColorAdapter extends RecyclerView.Adapter {
        ColorOption[] options;

        public ColorAdapter(Context context, ColorOption[] options) {
            this.options = options;
        }

        @Override
        public int getItemCount() {
            return options.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleView.setText(options[position].label);
            itemHolder.detailView.setVisibility(View.GONE);
            itemHolder.iconView.setImageResource(R.drawable.color_icon);
            // The tint is the option's current color, so the rebind after a pick shows the new
            // value.
            itemHolder.iconView.setColorFilter(options[position].color);
            itemHolder.iconView.setScaleX(1.4f);
            itemHolder.iconView.setScaleY(1.4f);
            itemHolder.extraView.setVisibility(View.GONE);
            // The listener is replaced on every bind. The bound position (0 to 2) chooses the
            // picker's starting color and the request code that onActivityResult receives.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    switch (position) {
                        case 0:
                            // Launch the color picker
                            intent = new ColorPickActivity.IntentBuilder()
                                    .oldColor(backgroundColor)
                                    .build(CustomColorActivity.this);
                            // 201 is handled in onActivityResult as the background result.
                            startActivityForResult(intent, 201);
                            break;

                        case 1:
                            // Launch the color picker
                            intent = new ColorPickActivity.IntentBuilder()
                                    .oldColor(foregroundColor)
                                    .build(CustomColorActivity.this);
                            startActivityForResult(intent, 202);
                            break;

                        case 2:
                            // Launch the color picker
                            intent = new ColorPickActivity.IntentBuilder()
                                    .oldColor(accentColor)
                                    .build(CustomColorActivity.this);
                            startActivityForResult(intent, 203);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Label and color for one row. Color is changed in place after a pick, and the label stays
     * fixed.
     */
    private class ColorOption {
        String label;
        int color;

        ColorOption(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }
}
