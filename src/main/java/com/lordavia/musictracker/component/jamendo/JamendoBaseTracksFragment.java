/*
 * Base for the Jamendo track lists: reads the source id, id type, query and featured flag from the
 * arguments, and fetches pages of 10. A row tap plays the track. A tap on a row's more button
 * opens the track menu. fetchPage uses the query when one is set; otherwise it calls the endpoint
 * that matches idType. offset and lastPageSize together decide whether the offset is sent and
 * whether the adapter is cleared on load.
 */
package com.lordavia.musictracker.component.jamendo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.lordavia.jamendoapi.bean.ApiData;
import com.lordavia.jamendoapi.bean.Track;
import com.lordavia.jamendoapi.api.JamendoException;
import com.lordavia.jamendoapi.api.JamendoService;
import com.lordavia.musictracker.adapter.BaseListAdapter2;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.SimpleRecyclerAdapter;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.sourceprovider.PlaybackController;
import com.android.uamp.util.LogUtils;

public abstract class JamendoBaseTracksFragment extends BaseListFragment<Track> {
    private String sourceId;
    private String idType;
    protected String query;
    protected boolean featured = false;

    /**
     * Builds the playable Sound for a row. The artist id goes into artistId, which the artist page
     * later reads back.
     */
    private Sound toSound(Track track) {
        Sound sound = new Sound(track.getId(), Sound.SoundSource.Jamendo);
        if (!TextUtils.isEmpty(track.getDuration())) {
            // The API gives the duration as whole seconds in a string; it is stored in
            // milliseconds, e.g. "215" becomes 215000. An empty duration leaves the Sound's
            // default.
            sound.setDuration(Long.parseLong(track.getDuration()) * 1000);
        }
        sound.setSourceUri(track.getAudio());
        sound.setTitle(track.getName());
        sound.setArtist(track.getArtist_name());
        sound.setArtistId(track.getArtist_id());
        sound.setArtwork(track.getImage());
        sound.setPermalinkUrl(track.getShareurl());
        return sound;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        sourceId = getArguments().getString("_id");
        // Without an "id_type" argument the list is treated as an album.
        idType = getArguments().getString("id_type", "album");
        query = getArguments().getString("query");
        featured = getArguments().getBoolean("featured", false);

        // A row tap starts playback of the Track built from that row at once.
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Track track = (Track) adapter.getItem(position);
                Sound sound = toSound(track);

                PlaybackController.getInstance(getActivity()).playNow(sound);
            }
        });

        adapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The clicked view is the row's more button, so its parent is the row itself, and
                // the row gives the adapter position.
                final int position = recyclerView.getChildAdapterPosition((View) view.getParent());
                Track track = (Track) adapter.getItem(position);
                Sound sound = toSound(track);

                if (getActivityCallback() != null) {
                    // On an artist's or user's own list, tracks by that artist don't need the artist entry
                    boolean showArtistEntry = true;
                    // Example: on artist "42"'s list, a track whose artist id is "42" gets no
                    // artist entry. On album or playlist lists the entry is always shown.
                    if (("artist".equals(idType) || "user".equals(idType))
                            && track.getArtist_id().equals(sourceId)) {
                        showArtistEntry = false;
                    }

                    getActivityCallback().showTrackMenu(sound, showArtistEntry);
                }
            }
        });
    }

    @Override
    protected <T> void onDataLoaded(ApiData<T> data) {
        // Only a fresh first load (both counters at zero) clears the old rows, so a new query or
        // reload replaces the list.
        if (offset == 0 && lastPageSize == 0) {
            adapter.clear();
        }
    }

    @Override
    protected BaseListAdapter2 createAdapter() {
        return new JamendoTrackAdapter(getContext(), false);
    }

    @Override
    protected ApiData<Track> fetchPage() {
        ApiData<Track> apiData = null;
        try {
            String limitStr = "limit=10";
            // The offset is sent only after a full page of 10. Example: offset 20 with
            // lastPageSize 10 gives "limit=10&offset=20"; a first load sends just "limit=10".
            if (offset != 0 && lastPageSize >= 10) {
                limitStr += "&offset=" + offset;
            }

            LogUtils.logDebug("JamendoBaseTracksFragment", limitStr);

            // A query takes priority over idType. The query already holds its own parameters, e.g.
            // "namesearch=rock&limit=10".
            if (!TextUtils.isEmpty(query)) {
                String queryLimit = query + "&" + limitStr;
                LogUtils.logDebug("JamendoBaseTracksFragment", queryLimit);
                apiData = JamendoService.getInstance().getTracks(queryLimit, featured);
            } else {
                if ("album".equals(idType)) {
                    apiData = JamendoService.getInstance().getAlbumTracks(sourceId, limitStr);
                } else if ("playlist".equals(idType)) {
                    apiData = JamendoService.getInstance().getPlaylistTracks(sourceId, limitStr);
                } else if ("artist".equals(idType)) {
                    apiData = JamendoService.getInstance().getArtistTracks(sourceId, limitStr);
                } else if ("track".equals(idType)) {
                    apiData = JamendoService.getInstance().getSimilarTracks(sourceId, limitStr);
                }
            }
        } catch (JamendoException ex) {
            // A failed request becomes an ApiData holding the error message and code, so the
            // caller sees an error response rather than an exception.
            apiData = new ApiData<>(ex.getMessage(), ex.getErrorCode());
        }
        return apiData;
    }
}
