package com.dorvodex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.model.PipeRecord;

import java.util.List;

/**
 * Shows the PipeRecord list in reverse order, so the last element appears first.
 */
public class RecordAdapter extends RecyclerView.Adapter {

    private List<PipeRecord> records;
    private LayoutInflater inflater;

    public RecordAdapter(Context context, List<PipeRecord> records) {
        this.records = records;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_* attributes on item_record's root are not
        // applied.
        return new RecordViewHolder(inflater.inflate(R.layout.item_record, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guard against an empty list, since the index below would then be negative.
        if (records.size() == 0) {
            return;
        }
        RecordViewHolder vh = (RecordViewHolder) holder;
        // newest record is shown first
        PipeRecord record = records.get(records.size()-1 - position);
        vh.fromTv.setText(record.getSender());
        vh.nameTv.setText(record.getRemark());
        vh.moneyTv.setText(record.getMoney());
        vh.timeTv.setText(record.getTime());
    }

    class RecordViewHolder extends RecyclerView.ViewHolder{

        private TextView fromTv;
        private TextView nameTv;
        private TextView moneyTv;
        private TextView timeTv;

        public RecordViewHolder(View itemView) {
            super(itemView);
            fromTv = (TextView) itemView.findViewById(R.id.from_tv);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            moneyTv = (TextView) itemView.findViewById(R.id.money_tv);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
        }
    }
}
