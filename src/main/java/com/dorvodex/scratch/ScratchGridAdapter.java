/*
 * Feeds a GridView with one image per integer, which Glide loads from a fixed base URL plus the
 * number and ".png". Rows are recycled through a GridViewHolder kept in the view tag, so inflation
 * and findViewById happen only for new views.
 */
package com.dorvodex.scratch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvodex.R;

import java.util.List;

public class ScratchGridAdapter extends BaseAdapter {
    /**
     * Held by reference; getCount and getView read it directly on each call.
     */
    private List<Integer> numbers;
    private Context context;
    private String imageBaseUrl = "https://cdn.example/scratchResult/";

    public ScratchGridAdapter(Context context, List<Integer> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    public class GridViewHolder {
        ImageView imageView;
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_scratch_gridview_item, null);
            holder = new GridViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_scratch);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // Each bind starts a new Glide load into the recycled ImageView; for example, number 42
        // loads "42.png" under imageBaseUrl.
        Glide.with(context).load(imageBaseUrl +
                String.valueOf(numbers.get(position)) + ".png")
                .into(holder.imageView);
        return convertView;
    }

}
