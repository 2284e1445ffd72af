/*
 * Inflates every row from the single layout given to the constructor and wraps it in an
 * AntsViewHolder, which offers typed lookups of child views. Filling the row is left to
 * onBindViewData, and binding also attaches a click handler that forwards to the item click
 * listener.
 */
package com.syvolin.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of items of one layout; subclasses fill each item in onBindViewData. A tap on an item
 * goes to the item click listener with its position.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final int itemLayoutRes;
    private OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public abstract void onBindViewData(@NonNull AntsViewHolder holder, int position);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType is ignored, so every holder is an AntsViewHolder, which the cast in
        // onBindViewHolder relies on.
        return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The listener and the position are read when the click happens rather than at bind time,
        // so a listener set later still receives clicks and moved rows report their current
        // adapter position.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        onBindViewData((AntsViewHolder) holder, position);
    }

    public static class AntsViewHolder extends RecyclerView.ViewHolder {

        public AntsViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            return itemView.findViewById(id);
        }

        public ImageView getImageView(int id) {
            return (ImageView) getView(id);
        }

        public TextView getTextView(int id) {
            return (TextView) getView(id);
        }
    }
}
