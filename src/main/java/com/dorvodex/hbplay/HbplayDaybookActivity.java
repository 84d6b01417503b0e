/*
 * Lists the user's recharge records, with swipe-to-refresh and paging. loadPage sends a request
 * whose DaybookLoadCallback posts its result back to the UI thread. There NetErrorRunnable or
 * UiUpdateRunnable read this activity's adapter, items and refreshLayout fields directly, so all
 * three must be set before the first load. Refresh resets page to 0 and onLoadMore increments it
 * before loading, so the first request always asks for page 1.
 */
package com.dorvodex.hbplay;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvodex.R;
import com.dorvodex.activity.BaseActivity;
import com.dorvodex.group.model.DaybookItem;
import com.dorvodex.group.model.UserManager;
import com.dorvodex.update.Downloader;
import com.dorvodex.update.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class HbplayDaybookActivity extends BaseActivity implements View.OnClickListener, DaybookAdapter.OnLoadListener{

    private RecyclerView                    recyclerView;
    private int                             page;
    DaybookAdapter                          adapter;
    List<DaybookItem>                       items;
    SwipeRefreshLayout                      refreshLayout;

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onLoadMore() {
        // Both the footer bind and a refresh reach loading through here. Incrementing first makes
        // the page count start at 1.
        ++page;
        adapter.setLoading(true);
        loadPage();
    }

    public void loadPage(){
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", UserManager.getInstance().getUserId())
                .put("page", page).put("size", 10);
        Downloader.get("http://service.example/cgi/api.ashx/user_czRecord?"
                        +requestParams.buildQuery("sign", requestParams.makeSign()),new DaybookLoadCallback(this));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_iv){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daybook);
        findViewById(R.id.back_iv).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.daybook_srl);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the rows and restarts paging. UiUpdateRunnable redraws the emptied list
                // when it notifies the adapter.
                items.clear();
                page = 0;
                onLoadMore();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.daybook_rv);
        items = new ArrayList<>();
        adapter = new DaybookAdapter(this, items);
        // Because hasMore starts true, the empty list shows a footer, and binding that footer
        // triggers the first page load.
        adapter.setHasMore(true);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
