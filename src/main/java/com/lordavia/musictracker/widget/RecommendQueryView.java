/*
 * Shows two groups of tappable tags from string-array resources in a flow layout, each group
 * preceded by a header, and reports a tapped tag to a registered QueryTagListener. initViews calls
 * loadData, which builds the tags list with an empty string before each group, creates the click
 * listener and then calls populateTags. populateTags inflates one view per entry: empty entries
 * become headers, others become "#tag" chips. A chip's click strips the "#" before passing the tag
 * to the listener.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class RecommendQueryView extends ChartBaseView {
    private FlowLayout tagLayout;
    private List<String> tags = new ArrayList<>();
    /**
     * Read at click time, so it may be registered after the tags are built; while null, taps are
     * ignored.
     */
    private QueryTagListener tagListener;
    /**
     * Must exist before populateTags runs, because bindTagView attaches it to each chip.
     */
    private OnClickListener tagClickListener = null;

    public RecommendQueryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always inflates a new view, choosing the header layout for empty entries and the chip layout
     * otherwise.
     */
    public View bindTagView(View convertView, final int index, int imageWidth) {
        View tagView;
        String tag = tags.get(index);
        boolean isTag = !TextUtils.isEmpty(tag);
        tagView = LayoutInflater.from(getContext())
                .inflate(isTag ?
                                R.layout.item_recommend_tags : R.layout.item_recommend_query_section,
                        this, false);

        TextView titleTv = (TextView) tagView.findViewById(R.id.title_tv);
        if (!isTag) {
            // Headers get 6dp side padding, twice that vertically, and no background.
            int padding = ScreenUtils.dpToPx(getContext(), 6);
            titleTv.setPadding(padding, padding * 2, padding, padding * 2);
            ViewCompat.setBackground(titleTv, null);
        }

        if (TextUtils.isEmpty(tag)) {
            // Index 0 is the first header; any later empty entry is taken as the second header.
            if (index == 0) {
                titleTv.setText(R.string.recommend_genres);
            } else {
                titleTv.setText(R.string.recommend_motions);
            }
        } else {
            // The "#" prefix is added for display and removed again by the click listener.
            titleTv.setText("#" + tag);
            titleTv.setOnClickListener(tagClickListener);
        }

        return tagView;
    }

    @Override
    protected void initViews() {
        super.initViews();

        tagLayout = (FlowLayout) findViewById(R.id.tags);

        // Tags are built as soon as the views are found, so this section fills itself without an
        // outside loadData call.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recommend_query;
    }

    @Override
    public void loadData(Object... params) {
        // Empty entries mark the section headers
        tags = new ArrayList<>();
        // Header slot for the first group.
        tags.add("");
        tags.addAll(Arrays.asList(getResources().getStringArray(R.array.jamendo_genre_tags)));

        // Header slot for the second group.
        tags.add("");
        tags.addAll(Arrays.asList(getResources().getStringArray(R.array.jamendo_motion_tags)));

        tagClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is recovered from the chip's text rather than from the tags list.
                String tag = ((TextView) v).getText().toString();
                if (tagListener != null) {
                    if (tag.startsWith("#")) {
                        tag = tag.substring(1);
                    }
                    tagListener.onTagSelected(tag);
                }
            }
        };
        populateTags();
    }


    public void populateTags() {
        // Appends one view per entry to tagLayout; existing children stay in place.
        for (int i = 0; i < tags.size(); i++) {
            View listItem = bindTagView(null, i, 0);
            tagLayout.addView(listItem);
        }
    }

    public void setQueryTagListener(QueryTagListener listener) {
        this.tagListener = listener;
    }

    /**
     * Receives the tapped tag without its leading "#".
     */
    public interface QueryTagListener {
        void onTagSelected(String tag);
    }
}
