/*
 * Shows the seven weekdays, Sunday first, and stores the one tapped as the first day of the week.
 * onCreate builds one DayEntry per day in a fixed order, and DayAdapter shows each as a text-only
 * row. A tap writes the row position under FIRST_DAY_OF_WEEK in RADII_PREFS and commits it. It
 * then finishes with result code 103 and a finish extra set to true.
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

public class FirstDayOfWeekActivity extends WearableActivity {
    SharedPreferences prefs;
    /**
     * Obtained in onCreate; only the click listener uses it, to store the chosen day.
     */
    SharedPreferences.Editor editor;

    int backgroundColor;
    int bubbleColor;
    int dotColor;

    WearableRecyclerView recyclerView;

    DayAdapter adapter;

    DayEntry[] entries;

    RadiiSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        prefs = getSharedPreferences("RADII_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        settings = new RadiiSettings();

        backgroundColor = prefs.getInt("BACKGROUND_COLOR", Color.BLACK);
        bubbleColor = prefs.getInt("BUBBLE_COLOR", Color.WHITE);
        dotColor = prefs.getInt("DOT_COLOR", Color.parseColor("#c1272d"));

        Resources resources = getResources();
        // This order defines the stored number: Sunday is 0, Monday 1, and so on up to Saturday 6.
        // Tapping Wednesday, for example, stores 3. Reordering these entries changes what every
        // stored number means.
        entries = new DayEntry[] {
                new DayEntry(resources.getString(R.string.sunday)),
                new DayEntry(resources.getString(R.string.monday)),
                new DayEntry(resources.getString(R.string.tuesday)),
                new DayEntry(resources.getString(R.string.wednesday)),
                new DayEntry(resources.getString(R.string.thursday)),
                new DayEntry(resources.getString(R.string.friday)),
                new DayEntry(resources.getString(R.string.saturday)),
        };

        recyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view_config);
        adapter = new DayAdapter(this, entries);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));
    }

    private class DayEntry {
        String label;

        DayEntry (String day_label) {
            label = day_label;
        }
    }

    private class DayAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        DayEntry[] entries;

        /**
         * Keeps the array passed in; the context argument is not stored.
         */
        public DayAdapter (Context context, DayEntry[] items) {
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
            holder.titleView.setText(entries[position].label);
            holder.detailView.setVisibility(View.GONE);
            // Rows are text only: the icon, detail, action and accessory views of list_item are
            // all hidden.
            holder.iconView.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.GONE);
            holder.accessoryView.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list position is stored as the day index, starting with Sunday.
                    editor.putInt("FIRST_DAY_OF_WEEK", position);
                    // commit writes synchronously, so the value is saved before the activity
                    // finishes and hands back its result.
                    editor.commit();
                    Intent intent = new Intent();
                    intent.putExtra("finish", true);
                    // Result code 103 together with the finish extra is how this screen reports
                    // its choice to the activity that started it.
                    setResult(103, intent);
                    finish();
                }
            });
        }
    }
}
