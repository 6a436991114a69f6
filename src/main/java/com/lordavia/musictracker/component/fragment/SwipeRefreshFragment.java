/*
 * Base for refreshable pages. initViews finds the MultiSwipeRefreshLayout, colours it and routes
 * pull gestures to the abstract loadData. reload shows the spinner and then calls loadData.
 * Subclasses must call super.initViews before they touch swipeRefresh.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.widget.MultiSwipeRefreshLayout;

/**
 * 支持下拉刷新的Fragment
 */
public abstract class SwipeRefreshFragment extends BaseFragment {
    protected MultiSwipeRefreshLayout swipeRefresh;

    @Nullable
    @Override
    protected void initViews(Bundle bundle) {
        swipeRefresh = (MultiSwipeRefreshLayout)findView(R.id.multi_swipe_refresh_layout);
        setupSwipeRefresh();
    }

    private void setupSwipeRefresh() {
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    /**
     * 执行耗时操作，获取网络数据数据
     */
   protected abstract void loadData();

    /**
     * 显示或隐藏刷新按钮
     */
    public void setRefreshing(final boolean refreshing) {
        // Before initViews the view is null, and the call is silently dropped.
        if (swipeRefresh != null) {
            // The change is posted to the view's queue and applied on the UI thread, so loaders
            // can call this from their callbacks.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    SwipeRefreshFragment.this.swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }

    public void reload() {
        setRefreshing(true);
        loadData();
    }

}
