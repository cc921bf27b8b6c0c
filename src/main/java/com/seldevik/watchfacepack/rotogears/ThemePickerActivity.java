/*
 * Presents eight Roto Gears preset themes as tinted swatch rows. A tap writes background, dot and
 * foreground colors to "ROTO_GEARS_PREFERENCES" and then closes the screen. The swatch colors in
 * options are separate literals used only for display; the saved colors come from the rgb fields
 * and are chosen by row position in the click handler. saveColors fills four keys, copying the
 * foreground into DATE_COLOR, which matches what CustomColorActivity in this package writes and
 * reads. On closing, the activity returns result code 101 with a "finish" extra.
 */
package com.seldevik.watchfacepack.RotoGears;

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
     * Built in the constructor. Entries hold a label and a swatch tint, and are never saved.
     */
    ThemeOption options[];

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    // Colors
    final int redColor =  Color.rgb(237,28,36);
    /**
     * Colors written by the click handler. They are independent of the swatch literals in the
     * constructor.
     */
    final int brightRedColor =  Color.rgb(247,44,37);
    final int yellowColor =  Color.rgb(255,183,21);
    final int blueColor =  Color.rgb(0,136,204);
    final int nearBlackColor =  Color.rgb(26,26,26);
    final int purpleColor =  Color.rgb(49,24,71);
    final int pinkColor =  Color.rgb(236,64,103);
    final int greenColor =  Color.rgb(110,209,90);

    /**
     * Dot colors for the Pink and Green themes.
     */
    final int blackAltColor =  Color.rgb(26,26,26);
    final int darkGrayColor =  Color.rgb(51,51,51);

    /**
     * Loaded in onCreate and set on every row title.
     */
    Typeface typeface;

    /**
     * Row order must match the cases in onClick, because the saved colors are chosen by position
     * and not read from these entries.
     */
    public ThemePickerActivity() {
        options = new ThemeOption[8];
        options[0] = new ThemeOption("Black", Color.BLACK);
        options[1] = new ThemeOption("White", Color.WHITE);
        options[2] = new ThemeOption("Yellow", Color.parseColor("#FFB715"));
        options[3] = new ThemeOption("Red", Color.parseColor("#F72C25"));
        options[4] = new ThemeOption("Blue", Color.parseColor("#0088CC"));
        options[5] = new ThemeOption("Purple", Color.parseColor("#311847"));
        options[6] = new ThemeOption("Pink", Color.parseColor("#EC4067"));
        options[7] = new ThemeOption("Green", Color.parseColor("#6ED15A"));
    }

    /**
     * Takes the dot color second. DATE_COLOR is always given the same value as FG_COLOR.
     */
    private void saveColors(int background, int dot, int foreground) {
        editor.putInt("BG_COLOR", background);
        editor.putInt("FG_COLOR", foreground);
        editor.putInt("DATE_COLOR", foreground);
        editor.putInt("DOT_COLOR", dot);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        recyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view_config);
        // The font must exist in assets. It is loaded before any row binds, since binding applies
        // it to every title.
        typeface = Typeface.createFromAsset(getAssets(), "montserrat_regular.ttf");
        ThemeAdapter adapter = new ThemeAdapter(this, options);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));

        // Opened at the end of onCreate. That is still before any tap, because taps arrive only
        // after onCreate returns.
        prefs = getSharedPreferences("ROTO_GEARS_PREFERENCES", MODE_PRIVATE);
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
            // Only the theme screens set this font on titles.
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
                    // Position picks the trio. For example, row 3 (Red) saves a brightRedColor
                    // background, a black dot and a white foreground, and row 0 saves black,
                    // redColor and white.
                    switch (position) {
                        case 0:
                            saveColors(Color.BLACK, redColor, Color.WHITE);
                            break;
                        case 1:
                            saveColors(Color.WHITE, redColor, Color.BLACK);
                            break;
                        case 2:
                            saveColors(yellowColor, redColor, Color.BLACK);
                            break;
                        case 3:
                            saveColors(brightRedColor, Color.BLACK, Color.WHITE);
                            break;
                        case 4:
                            saveColors(blueColor, nearBlackColor, Color.WHITE);
                            break;
                        case 5:
                            saveColors(purpleColor, redColor, Color.WHITE);
                            break;
                        case 6:
                            saveColors(pinkColor, blackAltColor, Color.WHITE);
                            break;
                        case 7:
                            saveColors(greenColor, darkGrayColor, Color.WHITE);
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
