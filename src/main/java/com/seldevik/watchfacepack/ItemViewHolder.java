/*
 * Caches the child views of one list row so an adapter can bind data without searching the row
 * tree on each bind. The constructor looks every view up by id once; the title, icon, badge and
 * toggle are cast to the widget types their fields declare, while the other views stay plain View,
 * which a screen can only show, hide, click or fill by casting again.
 */
package com.seldevik.watchfacepack;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row of the watch lists, over R.layout.list_item or R.layout.list_item_large. Both layouts
 * hold every view below; each screen shows or hides the ones it uses.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public View detailView;
    public View actionView;
    public View extraView;
    public ImageView badgeView;
    public View accessoryView;
    public CompoundButton toggleSwitch;
    public View controlContainer;
    public View selectedIndicator;

    public ItemViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.item_title);
        iconView = (ImageView) itemView.findViewById(R.id.item_icon);
        detailView = itemView.findViewById(R.id.item_detail);
        actionView = itemView.findViewById(R.id.item_action);
        extraView = itemView.findViewById(R.id.item_extra);
        badgeView = (ImageView) itemView.findViewById(R.id.item_badge);
        accessoryView = itemView.findViewById(R.id.item_accessory);
        // Casting to CompoundButton accepts any checkable widget, so the layouts may use a switch
        // or a check box under this id.
        toggleSwitch = (CompoundButton) itemView.findViewById(R.id.item_toggle);
        controlContainer = itemView.findViewById(R.id.item_controls);
        selectedIndicator = itemView.findViewById(R.id.item_selected);
    }
}
