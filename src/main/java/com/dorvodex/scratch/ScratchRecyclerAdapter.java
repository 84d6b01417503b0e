/*
 * Shows a RecyclerView list of images from URLs, each paired with a random money amount, and
 * reports taps with both values. onCreateViewHolder and onBindViewHolder delegate to createHolder
 * and bindHolder. The listener from setOnItemClickListener is read at click time, so it can be set
 * after binding.
 */
package com.dorvodex.scratch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvodex.R;

import java.util.List;

public class ScratchRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> imageUrls;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        /**
         * money is the amount the tapped item showed at its last bind.
         */
        void onItemClick(int position, int money);
    }

    public ScratchRecyclerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public RecyclerHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_scratch_rcv_item, parent, false);
        RecyclerHolder recyclerHolder = new RecyclerHolder(view);
        return recyclerHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecyclerHolder) holder, position);
    }

    public void bindHolder(RecyclerHolder holder, int position) {
        // Uniform in 5 to 19: Math.random()*15 lies in [0,15), plus 5, truncated, so 0.99 gives
        // 19. The value is redrawn on every bind, so an item scrolled back into view may show a
        // new amount.
        int money = (int) (Math.random() * 15 + 5);
        holder.moneyText.setText(money + "");
        Glide.with(context)
                .load(imageUrls.get(position))
                .into(holder.image);
        // A fresh listener is set on each bind and captures this bind's position and money, so the
        // callback reports exactly what was displayed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, money);
                }
            }
        });
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView moneyText;

        public RecyclerHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_img);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
