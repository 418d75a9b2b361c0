/*
 * Keeps the shared item list and forwards RecyclerView's view-type, create and bind calls to three
 * abstract hooks, so subclasses deal only in positions and view types.
 */
package com.peltemex.callrecorder.ui.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over items of mixed kinds; subclasses map each position to a view type, a holder
 * and a bind.
 */
public abstract class BaseRecordAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final FragmentActivity context;
    /**
     * Public and mutable; changes made directly or through addItems do not notify RecyclerView, so
     * callers must do that themselves.
     */
    public final List<T> items = new ArrayList<>();

    public BaseRecordAdapter(FragmentActivity context, boolean stableIds) {
        this.context = context;
        // Set in the constructor, before the adapter is attached to a list. Subclasses that pass
        // true need a getItemId that returns a unique id per item.
        setHasStableIds(stableIds);
    }

    public T getItemAt(int position) {
        // Throws for positions outside 0 to size minus one.
        return items.get(position);
    }

    public void addItems(List<? extends T> newItems) {
        items.addAll(newItems);
    }

    protected abstract int getViewType(int position);

    protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    protected abstract void bindHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
