/*
 * Holds a drawer row's binding and fills it from an ActionItem, marking the selected row and
 * passing taps to the DrawerListener.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import androidx.recyclerview.widget.RecyclerView;

import com.peltemex.callrecorder.databinding.DrawerItemBinding;
import com.peltemex.callrecorder.repository.models.ActionItem;
import com.peltemex.callrecorder.ui.adapters.listeners.DrawerListener;

/**
 * Drawer row with a title; a tap reports the item to the drawer listener.
 */
public class DrawerViewHolder extends RecyclerView.ViewHolder {

    private final DrawerItemBinding binding;
    private final DrawerListener drawerListener;

    public DrawerViewHolder(DrawerItemBinding binding, DrawerListener drawerListener) {
        super(binding.getRoot());
        this.binding = binding;
        this.drawerListener = drawerListener;
    }

    /**
     * The row shows as selected when position is selectedPosition; -1 selects none.
     */
    public void bind(ActionItem item, int selectedPosition, int position) {
        binding.titleText.setText(item.getTitle());
        // Set on every bind because recycled rows keep the selected state of their previous item.
        // With selectedPosition 2, only the row at position 2 is selected.
        itemView.setSelected(position == selectedPosition);
        // Set again on each bind so the lambda captures this row's current item and position.
        itemView.setOnClickListener(v -> drawerListener.onDrawerItemClick(item, position));
    }
}
