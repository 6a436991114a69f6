/*
 * Builds on BasePlayerActivity's session connection: once connected, controller callbacks keep the
 * playback bar current, and any intent the app was opened with is played. Pages are added to
 * main_container on the back stack by showFragment. Picks, prompts and permission grants are
 * routed through currentPage or by fragment tag. MainFragment's My music list is refreshed
 * whenever the stack empties or the player collapses.
 */
package com.lordavia.musictracker.component;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.ads.AdHelper;
import com.lordavia.musictracker.ads.IntentHandler;
import com.lordavia.musictracker.bean.ShareData;
import com.lordavia.musictracker.component.fragment.BaseFragment;
import com.lordavia.musictracker.component.fragment.ExitDialogFragment;
import com.lordavia.musictracker.component.fragment.FullScreenPlayerFragment;
import com.lordavia.musictracker.component.fragment.GenreSelectFragment;
import com.lordavia.musictracker.component.fragment.MainFragment;
import com.lordavia.musictracker.component.fragment.PlayQueueDialogFragment;
import com.lordavia.musictracker.component.fragment.PlaylistDetailFragment;
import com.lordavia.musictracker.component.fragment.PlaylistDialogFragment;
import com.lordavia.musictracker.component.fragment.PromptDialogFragment;
import com.lordavia.musictracker.component.fragment.ShareDialogFragment;
import com.lordavia.musictracker.component.fragment.UserDetailFragment;
import com.lordavia.musictracker.component.jamendo.ArtistDetailFragment;
import com.lordavia.musictracker.component.jamendo.CollectionHeaderFragment;
import com.lordavia.musictracker.component.localmusic.PlaylistSoundsFragment;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.stats.AdManager;
import com.lordavia.musictracker.util.FormatUtils;
import com.lordavia.soundcloudapi.bean.Chart;

/**
 * The app's start: MainFragment, the playback bar and the full-screen player. Pages open on top of
 * each other in main_container; results of pickers, prompts and permission requests go back to the
 * page that asked (the top page, or the full-screen player while it shows).
 */
public class MainActivity extends BasePlayerActivity {
    /**
     * Used to find the full-screen player both for replacing it and for checking whether it shows.
     */
    private static final String PLAYER_TAG = "FullScreenPlayerFragment";
    private TextView playbackTitle;
    private ImageButton playPauseButton;
    /** An audio file or stream another app opened this with; played once the session connects. */
    private Intent openedIntent;

    /**
     * Metadata changes and state changes both redraw the bar; this callback is registered in
     * onSessionConnected and unregistered in onDestroy.
     */
    private final MediaControllerCompat.Callback controlsCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            updatePlaybackBar();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updatePlaybackBar();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_main);
        // On recreation the fragment manager restores MainFragment itself, so adding it again
        // would stack a duplicate; the opened intent is likewise taken only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, MainFragment.newInstance(), "MainFragment").commit();
            openedIntent = getIntent();
        }
        // Pages and the player are added over home, which is never resumed: My music catches up once they are gone.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                refreshMyMusic();
            }
        });
        playbackTitle = (TextView) findViewById(R.id.playback_title);
        playPauseButton = (ImageButton) findViewById(R.id.playback_play_pause);
        // Tapping the bar opens the player with the current description under
        // "com.android.uamp.CURRENT_MEDIA_DESCRIPTION".
        getPlaybackControls().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putParcelable("com.android.uamp.CURRENT_MEDIA_DESCRIPTION",
                        getSupportMediaController().getMetadata().getDescription());
                showFullScreenPlayer(args);
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaControllerCompat.TransportControls controls = getSupportMediaController().getTransportControls();
                // Any state other than playing, including paused, stopped or none, sends play,
                // which the service resumes or starts.
                if (isPlaying()) controls.pause();
                else controls.play();
            }
        });
    }

    @Override
    protected void onSessionConnected() {
        // The controller exists only from this point, so the callback cannot be registered
        // earlier.
        getSupportMediaController().registerCallback(controlsCallback);
        updatePlaybackBar();
        IntentHandler.getInstance(this).handleIntent(openedIntent);
        // Cleared so that a later reconnection does not handle the same intent again.
        openedIntent = null;
    }

    @Override
    protected void onDestroy() {
        // The controller is null if the session never connected.
        if (getSupportMediaController() != null) getSupportMediaController().unregisterCallback(controlsCallback);
        super.onDestroy();
    }

    @Override
    protected void hidePlaybackControls() {
        super.hidePlaybackControls();
        // The bar view is hidden as well as whatever the base class hides.
        getPlaybackControls().setVisibility(View.GONE);
    }

    private boolean isPlaying() {
        PlaybackStateCompat state = getSupportMediaController().getPlaybackState();
        // A missing playback state counts as not playing.
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    private void updatePlaybackBar() {
        // The bar is left as it is until the base class reports playback ready.
        if (isPlaybackReady()) {
            playbackTitle.setText(getSupportMediaController().getMetadata().getDescription().getTitle());
            playPauseButton.setImageResource(isPlaying() ? R.drawable.ic_playtrack_pause : R.drawable.ic_playtrack_play);
        }
    }

    private FullScreenPlayerFragment visiblePlayer() {
        Fragment player = getSupportFragmentManager().findFragmentByTag(PLAYER_TAG);
        // A collapsed player still exists but is hidden, so it counts as absent here.
        return player != null && player.isVisible() ? (FullScreenPlayerFragment) player : null;
    }

    /** The page that gets results: the full-screen player while it shows, else the top page. */
    private BaseFragment currentPage() {
        Fragment page = visiblePlayer();
        if (page == null) page = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Callers get null for a page that is not a BaseFragment, and they check for it.
        return page instanceof BaseFragment ? (BaseFragment) page : null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result is checked; the request code goes to the page as its
        // action, so a request made with code 5 calls onActionSelected(5) when granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && currentPage() != null) {
            currentPage().onActionSelected(requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the player, then pops a page, and only on the bare home screen asks
        // to exit (shown with the platform fragment manager).
        if (visiblePlayer() != null) collapsePlayer();
        else if (getSupportFragmentManager().getBackStackEntryCount() > 0) super.onBackPressed();
        else new ExitDialogFragment().show(getFragmentManager(), "ExitDialogFragment");
    }

    @Override
    public void showFragment(Fragment fragment, String tag) {
        // Pages are added rather than replaced, so the pages below keep their views; each back
        // stack entry is named by its tag.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, fragment, tag).addToBackStack(tag).commit();
    }

    @Override
    public void goBack() {
        // Behaves exactly like the back button, including collapsing the player.
        onBackPressed();
    }

    @Override
    public void showGetMore() {
        AdHelper.getInstance(this).showGetMore(this);
    }

    @Override
    public void showSurprise() {
        AdManager.getInstance(this).maybeShowInterstitial();
    }

    @Override
    public void showShareDialog() {
        ShareData data = new ShareData();
        data.setTitle(getString(R.string.app_name));
        data.setLink(FormatUtils.getAppStoreUrl(this));
        ShareDialogFragment.newInstance(data).show(getSupportFragmentManager(), "ShareDialogFragment");
    }

    @Override
    public void showGenreSelect(Bundle args) {
        showFragment(GenreSelectFragment.newInstance(args), "GenreSelectFragment");
    }

    @Override
    public void onGenrePicked(Chart.Genre genre) {
        // The picker is popped first so currentPage resolves to the page that opened it.
        getSupportFragmentManager().popBackStackImmediate();
        if (currentPage() != null) currentPage().onGenreSelected(genre);
    }

    @Override
    public void showFullScreenPlayer(Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A collapsed player is only hidden, so it is replaced by a fresh one.
        if (fm.findFragmentByTag(PLAYER_TAG) != null) transaction.remove(fm.findFragmentByTag(PLAYER_TAG));
        // The new player receives args, such as the description the playback bar passes.
        transaction.add(R.id.full_player_container, FullScreenPlayerFragment.newInstance(args), PLAYER_TAG).commit();
    }

    @Override
    public void collapsePlayer() {
        // The refresh runs even when no player was showing.
        if (visiblePlayer() != null) visiblePlayer().animateOut();
        refreshMyMusic();
    }

    private void refreshMyMusic() {
        Fragment home = getSupportFragmentManager().findFragmentByTag("MainFragment");
        // Runs only when no pages are stacked over home, because the list is hidden otherwise.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && home instanceof MainFragment) {
            ((MainFragment) home).refreshMyMusic();
        }
    }

    @Override
    public void openPlayQueue() {
        showMediaBrowserFragment();
    }

    @Override
    public void showTrackMenu(Sound sound, boolean showArtistEntry) {
        Bundle args = new Bundle();
        args.putParcelable("ARGS_INPUT_SOUND", sound);
        args.putBoolean("ARGS_SHOW_ARTIST", showArtistEntry);
        // Both dialogs use the tag CALLER_PLAYLIST, so a prompt opened from them finds them again
        // through sendToFragment.
        PlaylistDialogFragment.newInstance(args).show(getSupportFragmentManager(), PromptDialogFragment.CALLER_PLAYLIST);
    }

    @Override
    public void showPlaylistDialog(MyPlaylist exclude, boolean readOnly) {
        Bundle args = new Bundle();
        args.putParcelable("ARGS_INPUT_PLAYLIST", exclude);
        args.putBoolean("ARGS_READONLY", readOnly);
        PlaylistDialogFragment.newInstance(args).show(getSupportFragmentManager(), PromptDialogFragment.CALLER_PLAYLIST);
    }

    @Override
    public void onPlaylistPicked(MyPlaylist playlist) {
        Fragment queue = getSupportFragmentManager().findFragmentByTag("MediaBrowserFragment");
        // An open play queue dialog takes the pick first and saves into that playlist; otherwise
        // the current page gets it.
        if (queue != null && queue.isAdded()) ((PlayQueueDialogFragment) queue).savePlaylist(playlist);
        else if (currentPage() != null) currentPage().onPlaylistSelected(playlist);
    }

    @Override
    public void showMySounds(MyPlaylist playlist) {
        // The page is built from the playlist's id and title only.
        showFragment(PlaylistSoundsFragment.newInstance(playlist.getId(), playlist.getTitle()), "PlaylistSoundsFragment");
    }

    /** The prompt's text goes to the caller; MusicDaoImpl.createPlaylist(name) there makes a new playlist. */
    @Override
    public void sendToFragment(String action, String value, String caller) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(caller);
        // A playlist dialog caller gets the text as both arguments of createPlaylist; any other
        // BaseFragment gets the action and value; other tags are ignored.
        if (fragment instanceof PlaylistDialogFragment) ((PlaylistDialogFragment) fragment).createPlaylist(value, value);
        else if (fragment instanceof BaseFragment) ((BaseFragment) fragment).onPairSelected(action, value);
    }

    @Override
    public void openUserPage(Bundle args) {
        showFragment(UserDetailFragment.newInstance(args), "UserDetailFragment");
    }

    @Override
    public void openPlaylistPage(Bundle args) {
        showFragment(PlaylistDetailFragment.newInstance(args), "PlaylistDetailFragment");
    }

    @Override
    public void showJamendoArtistDetail(String tag, Bundle args) {
        // The caller chooses the back stack tag, unlike the other pages.
        showFragment(ArtistDetailFragment.newInstance(args), tag);
    }

    @Override
    public void showJamendoCloud(Bundle args) {
        showFragment(CollectionHeaderFragment.newInstance(args), "CollectionHeaderFragment");
    }
}
