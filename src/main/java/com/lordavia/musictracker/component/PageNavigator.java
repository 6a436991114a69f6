package com.lordavia.musictracker.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.soundcloudapi.bean.Chart;

/**
 * Opens the app's pages; the host activity implements it.
 */
public interface PageNavigator {

    void showFragment(Fragment fragment, String tag);

    void goBack();

    void showGetMore();

    void showSurprise();

    void showShareDialog();

    /** Bundle: genre, select_type. */
    void showGenreSelect(Bundle args);

    /** The picked genre (null = all) goes to the fragment that asked, through onGenreSelected. */
    void onGenrePicked(Chart.Genre genre);

    void showFullScreenPlayer(Bundle args);

    void collapsePlayer();

    void openPlayQueue();

    /** The track menu; showArtistEntry offers the artist's page. */
    void showTrackMenu(Sound sound, boolean showArtistEntry);

    /** The playlist picker; the choice comes back through onPlaylistPicked. */
    void showPlaylistDialog(MyPlaylist exclude, boolean readOnly);

    void onPlaylistPicked(MyPlaylist playlist);

    void showMySounds(MyPlaylist playlist);

    /** A prompt's result, for the fragment tagged caller. */
    void sendToFragment(String action, String value, String caller);

    /** SoundCloud user page. Bundle: user_id, user_name, user_image, user. */
    void openUserPage(Bundle args);

    /** SoundCloud playlist page. Bundle: playlist_id, playlist_title, playlist_image, playlist_user. */
    void openPlaylistPage(Bundle args);

    void showJamendoArtistDetail(String tag, Bundle args);

    void showJamendoCloud(Bundle args);
}
