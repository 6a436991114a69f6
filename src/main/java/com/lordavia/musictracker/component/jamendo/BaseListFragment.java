/*
 * Each page fetch runs on a background AsyncTask, and its results are appended to the adapter on
 * the main thread. offset and lastPageSize track paging: both at 0 marks a fresh load that clears
 * old rows, and lastPageSize of at least 10 means another page may exist, which enables loading on
 * scroll. While appending, native-ad placeholders are inserted at a configured interval unless ads
 * are off or the track adapter uses its light layout. Subclasses reset both counters before any
 * reload.
 */
package com.lordavia.musictracker.component.jamendo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.lordavia.jamendoapi.bean.ApiData;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseListAdapter2;
import com.lordavia.musictracker.ads.AdHelper;
import com.lordavia.musictracker.bean.PositionHolder;
import com.lordavia.musictracker.component.fragment.SearchArgsReceiver;
import com.lordavia.musictracker.component.fragment.SwipeRefreshFragment;
import com.lordavia.musictracker.config.ConfigManager;
import com.lordavia.musictracker.util.AsyncTaskUtils;

import java.util.List;

/**
 * A paged list fed by ApiData results. Subclasses supply the adapter and a blocking fetch in
 * fetchPage, which runs off the main thread.
 */
public abstract class BaseListFragment<T> extends SwipeRefreshFragment implements SearchArgsReceiver {

    protected RecyclerView recyclerView;
    protected BaseListAdapter2 adapter;
    protected LinearLayoutManager layoutManager;

    protected View networkErrorView;
    /**
     * Set by subclasses when a load is asked for while the page is hidden; they clear it when they
     * run the load.
     */
    protected boolean isLoadPending = false;

    /**
     * Sum of the result counts of all pages loaded so far; 0 before the first page.
     */
    protected int offset = 0;
    /**
     * Result count of the last page; 10 or more allows loading on scroll.
     */
    protected int lastPageSize = 0;

    /**
     * Empty: loading goes through loadNextPage instead.
     */
    @Override
    protected void loadData() {
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        networkErrorView = findView(R.id.network_error_layout);
        // Pull-to-refresh is turned off; the refresh spinner is still shown by setRefreshing
        // during a first-page load.
        swipeRefresh.setEnabled(false);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Only downward scrolls with no load running and a full last page can trigger a fetch, so
        // a short page ends paging.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // load the next page when scrolling down near the end of a full page
                if (dy > 0 && !adapter.isLoading() && lastPageSize >= 10) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Loads when the last visible row is within two of the end. Example: 12 rows
                    // and last visible position 10 gives 10 >= 10, so the next page loads.
                    if (lastVisiblePosition >= layoutManager.getItemCount() - 2) {
                        loadNextPage();
                    }
                }
            }
        });

        findView(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from the first page, so its result replaces any rows shown.
                offset = 0;
                lastPageSize = 0;
                loadNextPage();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * handleResult calls this before appending, so clearing for a fresh load happens before new
     * rows are added.
     */
    protected <T> void onDataLoaded(ApiData<T> data) {
        // A first page replaces the rows of an earlier query.
        if (offset == 0 && lastPageSize == 0) adapter.clear();
    }

    @Override
    public <T> void applySearchArgs(T args, boolean reload) {
        // do nothing
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.include_refresh_recyclerview_network_error;
    }

    /**
     * Called once in initViews, before the adapter is attached to the list.
     */
    protected abstract BaseListAdapter2 createAdapter();

    /**
     * Runs on a background thread and must not touch views; failures should come back as a failing
     * ApiData.
     */
    protected abstract ApiData<T> fetchPage();

    protected void loadNextPage() {
        AsyncTaskUtils.execute(new AsyncTask<Object, Void, ApiData<T>>() {
            @Override
            protected void onPreExecute() {
                // A first page shows the full refresh spinner; later pages show the adapter's
                // loading row instead.
                if (offset == 0) {
                    adapter.setLoading(false);
                    setRefreshing(true);
                } else {
                    adapter.setLoading(true);
                    setRefreshing(false);
                }

                networkErrorView.setVisibility(View.GONE);
            }

            @Override
            protected ApiData<T> doInBackground(Object... params) {
                return fetchPage();
            }

            @Override
            protected void onPostExecute(ApiData<T> result) {
                handleResult(result);
            }

            protected void handleResult(ApiData<T> result) {
                // Results arriving after the fragment is detached are dropped.
                if (!isAdded()) return;
                setRefreshing(false);
                adapter.setLoading(false);
                boolean isLightLayout = false;
                if (result != null && result.isSuccess()) {
                    if (adapter instanceof JamendoTrackAdapter) {
                        // The light track layout turns off ad slots for the whole page.
                        isLightLayout = ((JamendoTrackAdapter) adapter).isLightLayout();
                    }
                    networkErrorView.setVisibility(View.GONE);
                    onDataLoaded(result);
                    List<T> items = result.getResults();
                    int interval = ConfigManager.getListNativeAdInterval(getActivity());
                    boolean displayAd = AdHelper.getInstance(getContext()).shouldShowAd();
                    // The index starts at the current row count, so ad spacing continues across
                    // pages. Example: interval 5 on an empty list puts an ad before items 1 and 6;
                    // the next page starts at 12 (10 items plus 2 ads), so its first ad comes at
                    // index 15.
                    int index = adapter.getItemCount();
                    for (T item : items) {
                        if (interval > 0 && displayAd && !isLightLayout && index % interval == 0) {
                            adapter.addItem(new PositionHolder(index));
                        }
                        adapter.addItem(item);
                        index++;
                    }
                    // Paging follows the server's result count; a reply of 10 moves offset from 0
                    // to 10.
                    lastPageSize = result.getHeaders().getResults_count();
                    offset = offset + lastPageSize;
                    adapter.notifyDataSetChanged();
                } else {
                    // A failure shows the error view only when the list is empty; rows already
                    // loaded stay on screen.
                    if (adapter.getItemCount() == 0) {
                        networkErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
