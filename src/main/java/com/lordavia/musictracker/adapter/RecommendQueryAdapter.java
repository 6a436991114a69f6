/*
 * Shows the search suggestion list: a header holding a tag view, then rows of saved queries, then
 * a footer. Row types come from each query's title, and binding either wires the header's tag view
 * to the tag listener or fills a query row's text and its action button. Tags picked in the header
 * reach the listener set through setOnItemClickListener, while the action button reports to the
 * base adapter's listener.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.holder.TodoViewHolder;
import com.lordavia.musictracker.ads.SearchPlatformPrefs;
import com.lordavia.musictracker.db.SearchRecommend;
import com.lordavia.musictracker.widget.RecommendQueryView;

public class RecommendQueryAdapter extends HeaderFooterAdapter {
    private Context context;
    private int searchPlatform = -1;
    private QueryTagListener queryTagListener;

    public interface QueryTagListener {
        void onQueryTag(String label);
    }

    public RecommendQueryAdapter(Context context) {
        this.context = context;
        // The platform is read once here, so a later change to the stored setting is not seen by
        // this adapter.
        searchPlatform = SearchPlatformPrefs.getSearchPlatform(context);
        setShowHeader(true);
    }

    /**
     * Passes a selected tag label on to queryTagListener. Nothing happens if that listener is not set.
     */
    private void bindRecommendQuery(RecommendQueryViewHolder holder) {
        holder.queryView.setQueryTagListener(new RecommendQueryView.QueryTagListener() {
            @Override
            public void onTagSelected(String label) {
                if (queryTagListener != null) {
                    queryTagListener.onQueryTag(label);
                }
            }
        });
    }


    @Override
    public int getFooterLayoutId() {
        return R.layout.item_history_footer;
    }

    @Override
    public BaseViewHolder newViewHolder(View v, int viewType) {
        // View type -1 gets the tag-view holder; types 0 and 1 both use the plain row holder even
        // though their layouts differ.
        if (viewType == -1)
            return new RecommendQueryViewHolder(v);
        else
            return new TodoViewHolder(v);
    }


    private static class RecommendQueryViewHolder extends BaseViewHolder {
        RecommendQueryView queryView;

        public RecommendQueryViewHolder(View v) {
            super(v);
            queryView = (RecommendQueryView) findViewById(R.id.recommend_query);
        }
    }

    void bindQueryItem(TodoViewHolder holder, int position, int viewType) {
        SearchRecommend query = (SearchRecommend) getItem(position);
        String queryText = query.getDisplayText();
        // status 2 marks a history section
        boolean hasHistory = query.getStatus() == 2;
        if (TextUtils.isEmpty(queryText)) {
            // A query with no display text falls back to a generic heading: the history title for
            // status 2, otherwise the recommended-queries title.
            queryText = hasHistory ? context.getString(R.string.history_record) : context.getString(R.string.recommend_queries);
        }
        holder.titleText.setText(queryText);
        // The action button appears only on history rows, and only those rows get a click handler
        // for it.
        holder.todoView.setVisibility(hasHistory ? View.VISIBLE : View.GONE);

        if (hasHistory) {
            holder.todoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(QueryTagListener listener) {
        // Sets the receiver of tags picked in the header's tag view, not of row clicks.
        this.queryTagListener = listener;
    }

    @Override
    public int getViewType(int position) {
        SearchRecommend search = (SearchRecommend) getItem(position);
        // An empty title gives type 1, which uses the section layout; any other title gives type 0
        // and the history row layout.
        return TextUtils.isEmpty(search.getTitle()) ? 1 : 0;
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            bindRecommendQuery((RecommendQueryViewHolder) holder);
        } else {
            bindQueryItem((TodoViewHolder) holder, position, viewType);
        }
    }

    @Override
    public int getHeaderLayoutId() {
        return R.layout.layout_recommend_query_header;
    }


    @Override
    public int[] getLayoutIds() {
        return new int[] {R.layout.item_history, R.layout.item_recommend_query_section};
    }
}
