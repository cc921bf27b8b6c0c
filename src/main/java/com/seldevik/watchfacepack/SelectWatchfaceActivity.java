/*
 * Lists the five watch faces and, on a tap, stores the chosen face's key as SELECTED_WATCHFACE in
 * the PREFERENCES file, then closes. FaceAdapter binds each FaceItem to a large list row.
 * AlphaFadeLayoutCallback fades each row by its distance from the list's vertical center as the
 * list lays out. The label-to-key switch in the click handler turns a display title into the key
 * that MainMenuActivity reads when it resumes.
 */
package com.seldevik.watchfacepack;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wear.widget.WearableLinearLayoutManager;
import android.support.wear.widget.WearableRecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SelectWatchfaceActivity extends Activity {

    WearableRecyclerView recyclerView;
    List<FaceItem> faces = new ArrayList<>();
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    /**
     * These constants double as case labels in the click switch, so they must stay compile-time
     * constants and match the FaceItem labels added in onCreate.
     */
    final String roto360Label = "Roto 360";
    final String rotoGearsLabel = "Roto Gears";
    final String timeTunerLabel = "Time Tuner";
    final String tymometerLabel = "Tymometer";
    final String radiiLabel = "Radii";


    /**
     * One face row: display title and icon; the constructor sets isSelectable to false.
     */
    private class FaceItem {
        String label;
        int iconRes;
        boolean isSelectable;


        public FaceItem(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
            isSelectable = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Same rule as MainMenuActivity: a finish extra or request code 100 closes this
            // screen.
            if (data != null && data.hasExtra("finish") || requestCode == 100) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Changes each row's alpha during layout, so rows fade as they scroll toward the top or bottom
     * edge.
     */
    public class AlphaFadeLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {

        private float offset;

        @Override
        public void onLayoutFinished(View child, RecyclerView parent) {
            // Fades the child out the further it is from the vertical center of the list.

            offset = child.getHeight() / 2f / (float) parent.getHeight();
            // Gives the distance of the child's center from the list's center, as a fraction of
            // list height. Example: in a 400 px list, a 100 px child at y 0 has a center at 0.125,
            // a distance of 0.375 and alpha 0.625. The same child at y 150 is centered at 0.5, so
            // its alpha is 1.
            offset = Math.abs(0.5f - (child.getY() / parent.getHeight() + offset));
            // The clamp keeps alpha at 0 or above for rows laid out far outside the list.
            offset = Math.min(offset, 1f);

            child.setAlpha(1f - offset);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        Log.d("Android_version", "" + Build.VERSION.SDK_INT);

        faces.add(new FaceItem(roto360Label, R.drawable.ic_roto360));
        faces.add(new FaceItem(tymometerLabel, R.drawable.ic_tymometer));
        faces.add(new FaceItem(timeTunerLabel, R.drawable.ic_timetuner));
        faces.add(new FaceItem(rotoGearsLabel, R.drawable.ic_rotogears));
        faces.add(new FaceItem(radiiLabel, R.drawable.ic_radii));

        recyclerView = findViewById(R.id.recycler_view_config);


        RecyclerView.Adapter adapter = new FaceAdapter();

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);

        AlphaFadeLayoutCallback alphaFadeCallback = new AlphaFadeLayoutCallback();

        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this, alphaFadeCallback));

        // This editor is used only to write SELECTED_WATCHFACE.
        preferences = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

    }


    class FaceAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_large,
                    parent, false);

            Log.d("Create", "" + viewType);
            return new ItemViewHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            holder.titleView.setText(faces.get(position).label);
            holder.iconView.setImageResource(faces.get(position).iconRes);

            holder.toggleSwitch.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.accessoryView.setVisibility(View.GONE);

            viewHolder.itemView.setTag(position);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (faces.get(position).isSelectable) {
                        holder.toggleSwitch.setChecked(!holder.toggleSwitch.isChecked());
                    }
                    // The label must equal one of the five constants; any other text stores
                    // nothing, but the toast, commit and finish still run.
                    String label = faces.get(position).label;
                    switch (label) {
                        case roto360Label:
                            preferencesEditor.putString("SELECTED_WATCHFACE", "ROTO_360");
                            break;
                        case rotoGearsLabel:
                            preferencesEditor.putString("SELECTED_WATCHFACE", "ROTO_GEARS");
                            break;
                        case tymometerLabel:
                            preferencesEditor.putString("SELECTED_WATCHFACE", "TYMOMETER");
                            break;
                        case timeTunerLabel:
                            preferencesEditor.putString("SELECTED_WATCHFACE", "TIMETUNER");
                            break;
                        case radiiLabel:
                            preferencesEditor.putString("SELECTED_WATCHFACE", "RADII");
                            break;
                    }

                    Toast.makeText(SelectWatchfaceActivity.this, label + " Selected", Toast.LENGTH_SHORT).show();
                    // commit writes synchronously before finish, so the face key is already stored
                    // when MainMenuActivity's onResume reads it.
                    preferencesEditor.commit();
                    finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            return faces.size();
        }
    }
}
