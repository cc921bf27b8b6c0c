/*
 * Offers eight preset Roto360 color themes as a list of labelled swatches. A tap writes a fixed
 * background, foreground and accent trio to the "ROTO_360_PREFS" preferences and then closes the
 * screen. The constructor builds the option array, which only supplies row labels and swatch
 * tints; the colors actually saved are chosen by row position in the click handler. onCreate has
 * to open the editor before any tap can reach saveColors. On closing, the activity returns result
 * code 101 with a boolean "finish" extra set to true.
 */
package com.seldevik.watchfacepack.Roto360;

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

import com.seldevik.watchfacepack.ItemViewHolder;
import com.seldevik.watchfacepack.R;

public class ThemePickerActivity extends WearableActivity {

    // Recycler view
    WearableRecyclerView recyclerView;
    /**
     * Built once per instance in the constructor. Entries give a row its label and tint and are
     * never saved.
     */
    ThemeOption options[];

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    // Colors
    final int blackColor =  Color.parseColor("#0D0D0D");
    final int whiteColor =  Color.WHITE;
    /**
     * Preset colors that serve as swatch tints and, in onClick, as saved values.
     */
    final int orangeColor =  Color.parseColor("#FF5534");
    final int blueColor =  Color.parseColor("#186DED");
    final int greenColor =  Color.parseColor("#48DC6C");
    final int pinkColor =  Color.parseColor("#FF2D55");
    final int cyanColor =  Color.parseColor("#00D8AE");
    final int redColor =  Color.parseColor("#C1272D");
    final int darkRedColor =  Color.parseColor("#C1272D");

    /**
     * Loaded in onCreate and applied to every row title during binding.
     */
    Typeface typeface;

    /**
     * Field initializers, including the parsed colors, run before this body, so orangeColor and
     * the others are already set here. The index order must match the cases in onClick.
     */
    public ThemePickerActivity() {
        options = new ThemeOption[8];
        options[0] = new ThemeOption("Black", Color.BLACK);
        options[1] = new ThemeOption("White", Color.WHITE);
        options[2] = new ThemeOption("Orange", orangeColor);
        options[3] = new ThemeOption("Blue", blueColor);
        options[4] = new ThemeOption("Green", greenColor);
        options[5] = new ThemeOption("Pink", pinkColor);
        options[6] = new ThemeOption("Cyan", cyanColor);
        options[7] = new ThemeOption("Red", redColor);
    }

    /**
     * CustomColorActivity in this package puts accent second instead.
     */
    private void saveColors(int background, int foreground, int accent) {
        // These are the keys CustomColorActivity in this package reads on start, so choosing a
        // theme also resets its Background, Foreground and Accent rows.
        editor.putInt("BACKGROUND_COLOR", background);
        editor.putInt("FOREGROUND_COLOR", foreground);
        editor.putInt("ACCENT_COLOR", accent);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        recyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view_config);
        // The font file must exist in assets. It is loaded before any row binds, because binding
        // sets it on each title.
        typeface = Typeface.createFromAsset(getAssets(), "montserrat_regular.ttf");
        ThemeAdapter adapter = new ThemeAdapter(this, options);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));

        // Opened after the list is set up. That is early enough, because taps can only arrive
        // after onCreate has returned.
        prefs = getSharedPreferences("ROTO_360_PREFS", MODE_PRIVATE);
        editor = prefs.edit();
    }

    private class ThemeAdapter extends RecyclerView.Adapter {
        ThemeOption[] options;

        public ThemeAdapter(Context context, ThemeOption[] options) {
            this.options = options;
        }

        @Override
        public int getItemCount() {
            return options.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleView.setText(options[position].label);
            // Each title gets the asset font. The custom color screens do not set one.
            itemHolder.titleView.setTypeface(typeface);
            itemHolder.detailView.setVisibility(View.GONE);
            itemHolder.iconView.setImageResource(R.drawable.color_icon);
            itemHolder.iconView.setColorFilter(options[position].color);
            itemHolder.iconView.setScaleX(1.4f);
            itemHolder.iconView.setScaleY(1.4f);
            itemHolder.extraView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position selects the saved trio. For example, row 1 (White) stores a white
                    // background, a #666666 foreground and the darkRedColor accent. Rows 2 to 7
                    // use one color for both foreground and accent: white, or dark gray for Green.
                    switch (position) {
                        case 0:
                            saveColors(blackColor, whiteColor, darkRedColor);
                            break;
                        case 1:
                            saveColors(whiteColor, Color.parseColor("#666666"), darkRedColor);
                            break;
                        case 2:
                            saveColors(orangeColor, Color.WHITE, Color.WHITE);
                            break;
                        case 3:
                            saveColors(blueColor, Color.WHITE, Color.WHITE);
                            break;
                        case 4:
                            saveColors(greenColor, Color.DKGRAY, Color.DKGRAY);
                            break;
                        case 5:
                            saveColors(pinkColor, Color.WHITE, Color.WHITE);
                            break;
                        case 6:
                            saveColors(cyanColor, Color.WHITE, Color.WHITE);
                            break;
                        case 7:
                            saveColors(redColor, Color.WHITE, Color.WHITE);
                            break;
                    }

                    // Saving is followed at once by closing. The caller receives result code 101
                    // with "finish" set to true.
                    Intent data = new Intent();
                    data.putExtra("finish", true);
                    setResult(101, data);
                    finish();
                }
            });
        }
    }

    // A labelled color shown in the list
    private class ThemeOption {
        String label;
        int color;

        public ThemeOption(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }
}
