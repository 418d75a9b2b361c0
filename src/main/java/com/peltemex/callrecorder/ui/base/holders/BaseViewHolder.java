/*
 * Base for list row holders. The constructor binds views with ButterKnife and makes the holder the
 * row's click listener, and bind or bindItem store the state that subclasses read in onClick.
 */
package com.peltemex.callrecorder.ui.base.holders;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Holder that keeps the bound item, its position and whether it is selected. A tap on the row
 * reaches onClick.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected T item;
    protected int position;
    protected boolean selected;
    private View clickView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
    }

    public void bind(T item, int position) {
        this.item = item;
        this.position = position;
    }

    public void bindItem(T item, int position, boolean selected) {
        bind(item, position);
        // bindSelection reads this flag, so it must be called after bindItem to show the current
        // state.
        this.selected = selected;
    }

    /**
     * Shows the selection on the check box, which then serves as the row's click view.
     */
    public void bindSelection(T item, CheckBox checkBox) {
        checkBox.setChecked(selected);
        clickView = checkBox;
    }

    public View getClickView() {
        // Null until bindSelection has run for this holder.
        return clickView;
    }

    @Override
    public void onClick(View v) {
    }
}
