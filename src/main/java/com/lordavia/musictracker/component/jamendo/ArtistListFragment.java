/*
 * Paged list of Jamendo artists filtered by an optional query, on BaseListFragment. The query
 * comes from the arguments until applySearchArgs sets a new one, which reloads from the first page
 * when visible or sets isLoadPending for setUserVisibleHint to handle. Tapping an artist opens its
 * detail screen through showJamendoArtistDetail with the artist's id, name and image.
 */
package com.lordavia.musictracker.component.jamendo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.lordavia.jamendoapi.api.JamendoException;
import com.lordavia.jamendoapi.api.JamendoService;
import com.lordavia.jamendoapi.bean.ApiData;
import com.lordavia.jamendoapi.bean.Artist;
import com.lordavia.musictracker.adapter.BaseListAdapter2;
import com.lordavia.musictracker.adapter.BaseViewHolder;

/**
 * 艺人列表
 */
public class ArtistListFragment extends BaseListFragment<Artist> {

    /**
     * Null until fetchPage reads the arguments or applySearchArgs supplies a query.
     */
    private String query = null;

    public static final Fragment newInstance(String query) {
        Bundle args = new Bundle();
        args.putString("query", query);
        Fragment fragment = new ArtistListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Without an activity callback the tap is ignored.
                if (getActivityCallback() != null) {
                    Bundle bundle = new Bundle();
                    Artist artist = (Artist) adapter.getItem(position);
                    bundle.putString("user_id", artist.getId());
                    bundle.putString("user_image", artist.getImage());
                    bundle.putString("user_name", artist.getName());
                    bundle.putString("id_type", "artist");
                    // The first argument is "artist_" followed by the id, e.g. "artist_12" for id
                    // "12".
                    getActivityCallback().showJamendoArtistDetail("artist_" + artist.getId(), bundle);
                }
            }
        });

        // A hidden page defers its first load until setUserVisibleHint(true).
        if (!getUserVisibleHint()) {
            isLoadPending = true;
        } else {
            loadNextPage();
        }
    }

    @Override
    public <T> void applySearchArgs(T args, boolean reload) {
        Bundle arguments = (Bundle) args;
        String query = arguments.getString("query");
        // A null query or the current query is ignored, so no duplicate reload happens.
        if (query != null && !query.equals(this.query)) {
            this.query = query;
            // Resetting offset and lastPageSize makes the next result replace the old rows.
            if (getUserVisibleHint() && reload) {
                isLoadPending = false;
                offset = 0;
                lastPageSize = 0;
                loadNextPage();
            } else {
                isLoadPending = true;
            }
        }
    }

    @Override
    protected BaseListAdapter2 createAdapter() {
        return new ArtistAdapter(getContext());
    }

    @Override
    protected ApiData<Artist> fetchPage() {
        ApiData<Artist> apiData = null;
        try {
            String parameter = "limit=10";
            // The offset is sent only after a full page of 10; a shorter page leaves it out.
            if (offset != 0 && lastPageSize >= 10) {
                parameter = "limit=10&offset=" + offset;
            }
            // Read from the arguments until applySearchArgs sets a new query.
            if (query == null) query = getArguments().getString("query");
            // The query is placed in front as-is, joined with '&'.
            if (!TextUtils.isEmpty(query)) parameter = query + '&' + parameter;
            apiData = JamendoService.getInstance().getArtist(parameter);
        } catch (JamendoException e) {
            // A Jamendo failure becomes a failing ApiData with its message and code.
            apiData = new ApiData(e.getMessage(), e.getErrorCode());
        }
        return apiData;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A deferred load restarts from the first page once the page is shown.
        if (isVisibleToUser && isLoadPending) {
            isLoadPending = false;
            offset = 0;
            lastPageSize = 0;
            loadNextPage();
        }
    }
}
