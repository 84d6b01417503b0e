/*
 * Base for list holders that bind by position and react to taps on their whole item view.
 */
package com.dorvodex.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A RecyclerView holder that is its item view's click listener; the adapter sets position before bind.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
        // Every holder listens to its own item view; subclasses override onClick, which does
        // nothing by default.
        itemView.setOnClickListener(this);
    }

    public abstract void bind(int position);

    @Override
    public void onClick(View v) {
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }
}
