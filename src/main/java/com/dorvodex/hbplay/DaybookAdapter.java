/*
 * Shows the daybook records in a RecyclerView, followed by one footer row that drives paging.
 * getItemCount adds the footer while hasMore is true, and getItemViewType sends any position past
 * the list end to the footer type. Binding the footer calls the listener's onLoadMore once per
 * loading cycle, guarded by the loading flag. The items list is shared with the owning screen,
 * which appends each arriving page to it and clears loading through setLoading.
 */
package com.dorvodex.hbplay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.group.adapter.BaseViewHolder;
import com.dorvodex.group.model.DaybookItem;

import java.util.List;

public class DaybookAdapter extends RecyclerView.Adapter{

    private Context                                     context;
    /**
     * Held by reference: the owning activity adds to and clears this same list, then notifies the
     * adapter.
     */
    private List<DaybookItem>                           items;
    private boolean                                     hasMore;
    /**
     * Set true when the footer asks for a page and cleared by the caller once the page arrives.
     * While it is true, binding the footer again does not request another page.
     */
    private boolean                                     loading;
    private OnLoadListener                              listener;

    @Override
    public int getItemCount(){
        // With 10 records and hasMore true this returns 11, and the last slot is the footer.
        return items.size() + (hasMore ? 1 : 0);
    }

    /**
     * Type 0 is the footer and any other type inflates a record row, matching the 0/1 values
     * returned by getItemViewType.
     */
    public BaseViewHolder createHolder(ViewGroup group, int type){
        if(type != 0){
            return new DaybookViewHolder(LayoutInflater
                    .from(context).inflate(R.layout.item_hbplay_daybook, group, false));
        }else{
            return new MoreViewHolder(LayoutInflater
                    .from(context).inflate(R.layout.item_more, group, false));
        }
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // Stores the adapter position on the holder so that its onClick can report it later.
        holder.position = position;
        holder.bind(position);
    }

    public interface OnLoadListener {
        void onLoadMore();
        void onItemClick(int position);
    }

    public void setListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public DaybookAdapter(Context context, List<DaybookItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to items.size() is the footer row. For example, with 10 records the
        // footer is at position 10.
        if (position >= items.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    // 日账单列表item
    class DaybookViewHolder extends BaseViewHolder {

        DaybookItem item;

        TextView                    typeTv;
        TextView                    nameTv;
        TextView                    stateTv;
        TextView                    timeTv;

        public DaybookViewHolder(View itemView) {
            super(itemView);

            typeTv = (TextView) findView(R.id.type_tv);
            nameTv = (TextView) findView(R.id.name_tv);
            stateTv = (TextView) findView(R.id.state_tv);
            timeTv = (TextView) findView(R.id.time_tv);
        }

        @Override
        public void bind(int position) {
            item = items.get(position);
            typeTv.setText(item.getType());
            nameTv.setText(item.getName());
            timeTv.setText(item.getTime());
            // Only the exact status "success" gets the success text and color. Every other value,
            // including an empty string, shows the waiting text, and a null status throws here.
            if(item.getStatus().equals("success")){
                stateTv.setText("充值成功");
                stateTv.setTextColor(-14118168);
            }else{
                stateTv.setText("等待充值");
                stateTv.setTextColor(-1638400);
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores a position that does not refer to a record.
            if(position >= items.size())return;
            if(listener != null){
                listener.onItemClick(position);
            }
        }
    }

    class MoreViewHolder extends BaseViewHolder{

        LinearLayout                moreLayout;

        public MoreViewHolder(View itemView) {
            super(itemView);
            moreLayout = (LinearLayout)itemView.findViewById(R.id.more_lin);
        }

        @Override
        public void bind(int position) {
            // Only the footer slot at items.size() can start a load. The flag is set before the
            // callback runs, so binding the footer again during the same fetch is ignored.
            if(position == items.size()){
                // 若为more_item
                if(hasMore && !loading){
                    loading = true;
                    if(listener != null)listener.onLoadMore();
                }
            }
        }

        @Override
        public void onClick(View v) {

        }
    }
}
