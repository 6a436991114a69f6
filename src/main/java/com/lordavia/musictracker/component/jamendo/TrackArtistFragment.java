/*
 * Cover page of the track detail pager. It shows the track's artwork and makes it open the track's
 * artist. loadCover first displays the cover, then attaches the click handler. The click collapses
 * the player and opens the artist detail screen, with the same bundle keys
 * CollectionHeaderFragment uses.
 */
package com.lordavia.musictracker.component.jamendo;

import android.os.Bundle;
import android.view.View;

import com.lordavia.musictracker.component.fragment.FullScreenCoverFragment;
import com.lordavia.musictracker.dblib.Sound;

public class TrackArtistFragment extends FullScreenCoverFragment {
    
    public static TrackArtistFragment newInstance(Sound sound) {
        TrackArtistFragment fragment = new TrackArtistFragment();
        // A null sound leaves the fragment without arguments.
        if (sound != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("audio", sound);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    
    private void setupArtistClick() {
        // The handler is attached only if the cover view exists.
        if (coverImage != null) {
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivityCallback() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id_type", "artist");
                        // The artist id comes from the Sound, which toSound or
                        // TrackDetailFragment.onTrackLoaded fills in.
                        bundle.putString("user_id", sound.getArtistId());
                        bundle.putString("user_name", sound.getArtist());
                        bundle.putString("user_image", sound.getArtwork());
                        
                        // The player is collapsed before the artist screen is opened.
                        getActivityCallback().collapsePlayer();
                        getActivityCallback().showJamendoArtistDetail("artist_" + sound.getArtistId(), bundle);
                    }
                }
            });
        }
    }

    @Override
    protected void loadCover() {
        displayCover();
        setupArtistClick();
    }
    
}
