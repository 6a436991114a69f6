/*
 * Paged list of Jamendo albums: either every album matching a query, or one artist's albums when
 * an artist id is given. The query and artist id come from the fragment arguments the first time
 * fetchPage runs. applySearchArgs swaps the query and reloads from the first page when the page is
 * visible; otherwise it sets isLoadPending and setUserVisibleHint runs the load later. Tapping an
 * album opens it through showJamendoCloud as an album playlist owned by its artist.
 */
package com.lordavia.musictracker.component.jamendo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.lordavia.jamendoapi.api.JamendoException;
import com.lordavia.jamendoapi.api.JamendoService;
import com.lordavia.jamendoapi.bean.Album;
import com.lordavia.jamendoapi.bean.ApiData;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseListAdapter2;
import com.lordavia.musictracker.adapter.BaseViewHolder;

/**
 * 专辑列表
 */
public class AlbumListFragment extends BaseListFragment<Album> {

    /**
     * Null means the arguments have not been read yet; fetchPage fills it on its first run.
     */
    private String query = null;
    private String artistId = null;

    public static final Fragment newInstance(String artistId, String query) {
        Bundle args = new Bundle();
        // An empty artist id is left out, so fetchPage falls back to the general album search.
        if (!TextUtils.isEmpty(artistId)) args.putString("artist_id", artistId);
        args.putString("query", query);
        Fragment fragment = new AlbumListFragment();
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
                    Album album = (Album) adapter.getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("id_type", "album");
                    bundle.putString("playlist_id", album.getId());
                    bundle.putString("playlist_title", album.getName());
                    bundle.putString("user_id", album.getArtist_id());
                    bundle.putString("user_name", album.getArtist_name());
                    bundle.putString("playlist_image", album.getImage());
                    bundle.putString("user_type", "artist");
                    getActivityCallback().showJamendoCloud(bundle);
                }
            }
        });
        getTracker().trackScreen("Jamendo \u7528\u6237\u8be6\u60c5\u9875-\u4e13\u8f91");

        // A page that is not visible, such as an unselected ViewPager tab, defers its first load
        // until setUserVisibleHint(true).
        if (!getUserVisibleHint()) {
            isLoadPending = true;
        } else{
            loadNextPage();
        }
    }

    @Override
    public <T> void applySearchArgs(T args, boolean reload) {
        Bundle arguments = (Bundle) args;
        String query = arguments.getString("query");
        // A null query or the current query changes nothing, so the same search is not fetched
        // twice.
        if (query != null && !query.equals(this.query)) {
            this.query = query;
            // Resetting offset and lastPageSize to 0 makes the next result count as a first page,
            // which clears the old rows.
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
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.include_refresh_recyclerview_network_error;
    }

    @Override
    protected BaseListAdapter2 createAdapter() {
        return new AlbumAdapter(getContext(), 0);
    }

    @Override
    protected ApiData<Album> fetchPage() {
        ApiData<Album> apiData = null;
        try {
            // Both values are read only while query is still null; after applySearchArgs sets a
            // query, artistId is no longer taken from the arguments.
            if (getArguments() != null && query == null) {
                query = getArguments().getString("query", "");
                artistId = getArguments().getString("artist_id", "");
            }
            String parameter = "limit=10";
            // The offset is sent only after a full page of 10. Example: first page returns 10,
            // offset becomes 10, and the next call sends "limit=10&offset=10".
            if (offset != 0 && lastPageSize >= 10) {
                parameter = parameter + "&offset=" + offset;
            }
            // The query is placed in front as-is, joined with '&', so it must already be in
            // request-parameter form.
            if (!TextUtils.isEmpty(query)) parameter = query + '&' + parameter;
            if (TextUtils.isEmpty(artistId)) {
                apiData = JamendoService.getInstance().getAlbum(parameter);
            } else {
                apiData = JamendoService.getInstance().getArtistAlbums(artistId, parameter);
            }
        } catch (JamendoException e) {
            // A Jamendo failure becomes an ApiData carrying the message and code, which the base
            // class treats as a failed load.
            apiData = new ApiData<>(e.getMessage(), e.getErrorCode());
        }
        return apiData;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A deferred load restarts from the first page once the tab becomes visible.
        if (isVisibleToUser && isLoadPending) {
            isLoadPending = false;
            offset = 0;
            lastPageSize = 0;
            loadNextPage();
        }
    }
}
