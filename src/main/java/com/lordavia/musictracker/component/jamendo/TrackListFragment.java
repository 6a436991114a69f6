/*
 * Track list page used for search results, collection headers and related tracks. It is built
 * either from a query or from an id plus id type. A page that is not visible does not load; it
 * sets isLoadPending, and setUserVisibleHint later loads from the first page. applySearchArgs
 * replaces the query and either reloads at once or defers, depending on visibility and whether
 * this is the current pager page.
 */
package com.lordavia.musictracker.component.jamendo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;

public class TrackListFragment extends JamendoBaseTracksFragment {

    public static Fragment newQueryInstance(String query) {
        Fragment fragment = new TrackListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    public static Fragment newIdInstance(String id, String idType) {
        Fragment fragment = new TrackListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_id", id);
        bundle.putString("id_type", idType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        if (getView() != null) {
            // The background is made transparent, so whatever container holds the list shows
            // through.
            getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));
        }
        // Defer loading until the page becomes visible
        if (!getUserVisibleHint()) {
            isLoadPending = true;
        } else {
            loadNextPage();
        }
    }

    @Override
    public <T> void applySearchArgs(T args, boolean currentPage) {
        String query = ((Bundle) args).getString("query");
        // A null or unchanged query is ignored, so repeating a search does not refetch.
        if (query != null && !query.equals(this.query)) {
            this.query = query;

            if (getUserVisibleHint() && currentPage) {
                isLoadPending = false;
                // Zeroing offset and lastPageSize makes fetchPage send no offset and makes
                // onDataLoaded clear the old rows.
                offset = 0;
                lastPageSize = 0;
                loadNextPage();
            } else {
                isLoadPending = true;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A pending load runs the first time the page is shown, starting again from the first
        // page.
        if (isVisibleToUser && isLoadPending) {
            isLoadPending = false;
            offset = 0;
            lastPageSize = 0;
            loadNextPage();
        }
    }
}
