/*
 * Lists the stored grab records in a RecyclerView under a fixed title, with a back button that
 * closes the screen.
 */
package com.dorvodex.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.adapter.RecordAdapter;
import com.dorvodex.model.HongbaoConfig;


/**
 * The grabbed red packets, newest first.
 */
public class RecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        ((TextView) findViewById(R.id.name_tv)).setText("红包记录");
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Records are read once here, so records added while the screen is open show only after it
        // is reopened.
        recyclerView.setAdapter(new RecordAdapter(this, HongbaoConfig.getInstance(this).getRecords()));
    }
}
