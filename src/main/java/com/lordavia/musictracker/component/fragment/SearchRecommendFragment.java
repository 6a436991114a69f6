/*
 * Lists search suggestions under the search box: chart entries from BillboardChartProvider
 * followed by past searches from the database, each group led by an empty marker row. The list is
 * built on a background task and handed to the adapter when it finishes. Row taps and tag taps are
 * sent to the parent SearchFragment. Delete taps change history: the adapter is updated at once
 * and the database afterwards on a background task.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.ads.SearchPlatformPrefs;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.RecommendQueryAdapter;
import com.lordavia.musictracker.adapter.SimpleRecyclerAdapter;
import com.lordavia.musictracker.db.AppDatabaseDao;
import com.lordavia.musictracker.db.SearchRecommend;
import com.lordavia.musictracker.sourceprovider.BillboardChartProvider;
import com.lordavia.musictracker.util.AsyncTaskUtils;

import java.util.List;

/**
 * 搜索推荐：榜单推荐与搜索历史
 */
public class SearchRecommendFragment extends BaseFragment {
    private RecyclerView        recyclerView;
    private RecommendQueryAdapter adapter;

    public static final Fragment newInstance() {
        return new SearchRecommendFragment();
    }

    /**
     * startPosition is an adapter position; the adapter's header row puts it one past its index in
     * the items. Rows are removed from the end back to that index. The database then clears all
     * search history, not only the removed rows.
     */
    private void clearHistoryFrom(int startPosition) {
        List<SearchRecommend> items = adapter.getItems();
        int itemCount = 0;
        // Example: startPosition 5 with 8 items removes indexes 7, 6, 5 and 4, so itemCount is 4
        // and adapter positions 5 to 8 are notified.
        while (items.size() > startPosition - 1) {
            items.remove(items.size() - 1);
            itemCount++;
        }
        adapter.notifyItemRangeRemoved(startPosition, itemCount);
        AsyncTaskUtils.execute(new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                getHistoryStore().clearSearchHistory();
                return null;
            }
        });
    }

    private AppDatabaseDao getHistoryStore() {
        return AppDatabaseDao.getInstance(getContext());
    }

    /**
     * position is an adapter position. The item is looked up there, removed from the adapter by
     * value, and the row at that position is then notified.
     */
    private void removeHistoryItem(int position) {
        final SearchRecommend item = (SearchRecommend) adapter.getItem(position);
        adapter.removeItem(item);
        adapter.notifyItemRemoved(position);
        AsyncTaskUtils.executeWithParams(new AsyncTask<SearchRecommend, Void, Void>() {
            @Override
            protected Void doInBackground(SearchRecommend... params) {
                // The entry's display text is the delete key; an empty one deletes nothing.
                String title = "";
                if (params.length > 0) {
                    title = params[0].getDisplayText();
                }
                if (!TextUtils.isEmpty(title)) {
                    getHistoryStore().deleteSearchHistory(title);
                }
                return null;
            }
        }, new SearchRecommend[]{item});
    }

    private void loadRecommendations() {
        AsyncTaskUtils.execute(new AsyncTask<Object, Void, List<SearchRecommend>>() {

            @Override
            protected List<SearchRecommend> doInBackground(Object... params) {
                List<SearchRecommend> recommendList = BillboardChartProvider.getInstance(getContext()).getChartItems
                        (true, 10);
                // An empty row goes in front of the chart entries, as their header, only when
                // there are some.
                if (recommendList.size() > 0) {
                    recommendList.add(0, new SearchRecommend("", ""));
                }
                List<String> searchHistory = AppDatabaseDao.getInstance(getContext()).getSearchHistory();
                // A second empty row, marked with status 2, heads the history entries. Its empty
                // title is what onViewClick treats as clear-all.
                if (searchHistory.size() > 0) {
                    SearchRecommend item = new SearchRecommend("", "");
                    // status 2 marks search history entries
                    item.setStatus(2);
                    recommendList.add(item);
                }
                SearchRecommend recommend;
                for (String rec : searchHistory) {
                    // "Foo - Bar" yields "Foo" and "Bar". Only the first two parts are used, so
                    // "a-b-c" drops "c". "a-" or "-" split into fewer parts and stay whole.
                    if (rec.contains("-")) {
                        String[] text = rec.split("-");
                        recommend = text.length > 1 ? new SearchRecommend(text[0].trim(), text[1].trim()) : new SearchRecommend(rec, "");
                    } else {
                        recommend = new SearchRecommend(rec, "");
                    }
                    // Every history row carries status 2, unlike the chart rows.
                    recommend.setStatus(2);
                    recommendList.add(recommend);
                }

                return recommendList;
            }

            @Override
            protected void onPostExecute(List<SearchRecommend> searchRecommends) {
                // The task can finish after the fragment is detached; in that case the result is
                // dropped.
                if (searchRecommends != null && isAdded()) {
                    adapter.setItems(searchRecommends);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findView(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new RecommendQueryAdapter(getContext());
        // Rows with empty display text, such as the header rows, do nothing. For platform 2 the
        // title is submitted; otherwise the display text is.
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SearchRecommend recommend = (SearchRecommend) adapter.getItem(position);
                if (recommend != null) {
                    if (!TextUtils.isEmpty(recommend.getDisplayText()) && getParentFragment() != null && getParentFragment()
                            instanceof SearchFragment) {
                        int searchPlatform = SearchPlatformPrefs.getSearchPlatform(getContext());
                        // 2: Jamendo
                        ((SearchFragment) getParentFragment())
                                .submitSearch(searchPlatform == 2 ? recommend
                                        .getTitle() : recommend.getDisplayText());
                    }
                }
            }
        });
        // Handles taps on a view inside a row; the tapped view's parent is the row used to find
        // the adapter position. A row with an empty title is a header, and a tap there clears
        // history from that position on; otherwise only that entry is removed.
        adapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                int currentPosition = recyclerView.getChildAdapterPosition((View) view.getParent());
                SearchRecommend recommend = (SearchRecommend) adapter.getItem(currentPosition);
                if (TextUtils.isEmpty(recommend.getTitle())) {
                    clearHistoryFrom(currentPosition);
                } else {
                    removeHistoryItem(currentPosition);
                }
            }
        });
        // Tag taps are forwarded to the parent's searchByTag, which shows results without
        // recording history.
        adapter.setOnItemClickListener(new RecommendQueryAdapter.QueryTagListener() {
            @Override
            public void onQueryTag(String tag) {
                if(getParentFragment() != null && getParentFragment() instanceof SearchFragment){
                    ((SearchFragment)getParentFragment()).searchByTag(tag);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Loaded after the adapter is attached so that onPostExecute has an adapter to fill.
        loadRecommendations();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_simple_list;
    }

    @Override
    protected boolean isTopLevel() {
        return false;
    }
}
