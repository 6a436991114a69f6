/*
 * Connects a MediaBrowserCompat to MusicService only to obtain its session token, then builds a
 * MediaControllerCompat from it, installs it as the activity's support controller and registers a
 * callback that shows or hides the playback controls. The controls fragment found in onStart is
 * told about the connection, and subclasses are notified last through onSessionConnected. Sound
 * actions either reopen the full-screen player for the sound already loaded, or pass the sound to
 * PlaybackController to queue or play. The controller callback is unregistered and the browser
 * disconnected in onDestroy.
 */
package com.lordavia.musictracker.component;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.Toast;

import com.android.uamp.MusicService;
import com.android.uamp.callback.MediaBrowserProvider;
import com.android.uamp.util.ThemeUtils;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.component.fragment.PeriodicRefreshFragment;
import com.lordavia.musictracker.component.fragment.PlayQueueDialogFragment;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.sourceprovider.PlaybackController;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.ToastUtils;

/**
 * Base activity for the music player. This class holds the MediaBrowser and the MediaController instances. It creates
 * and connects a MediaBrowser when it is created and disconnects it when it is destroyed.
 */
public abstract class BasePlayerActivity extends BaseFragmentActivity implements MediaBrowserProvider, PageNavigator, MediaActionListener {

    private static final String TAG = "BasePlayerActivity";

    /**
     * Cached by getPlaybackControls on first successful lookup; package-private, so other classes
     * in this package can read it directly.
     */
    View playbackControls;

    // Shows or hides the playback controls when the MediaController reports changes.
    private final MediaControllerCompat.Callback mediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Readiness is judged from the controller, not from the metadata argument, so non-null
            // metadata alone is not enough: the playback state must also exist.
            if (isPlaybackReady()) showPlaybackControls();
            else {
                LogUtils.logDebug(TAG, "mediaControllerCallback.onMetadataChanged: hiding controls because metadata is null");
                // In this class hiding only logs; subclasses may override hidePlaybackControls to
                // change the view.
                hidePlaybackControls();
            }
        }

        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            // The state value is only logged; the show or hide decision comes from
            // isPlaybackReady, the same test as for metadata changes.
            if (isPlaybackReady()) showPlaybackControls();
            else {
                LogUtils.logDebug(TAG, "mediaControllerCallback.onPlaybackStateChanged: hiding controls because state is " + state.getState());
                hidePlaybackControls();
            }
        }
    };

    /**
     * Created and connected in onCreate, disconnected in onDestroy; stays null before onCreate
     * runs.
     */
    private MediaBrowserCompat mediaBrowser;

    /**
     * Looked up again in each onStart, so it is null if the layout has no
     * fragment_playback_controls.
     */
    private PeriodicRefreshFragment playbackControlsFragment;

    /**
     * Only onConnected is handled; a failed or suspended connection leaves the controls as they
     * were.
     */
    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            LogUtils.logDebug(TAG, "onConnected");
            try {
                connectToSession(mediaBrowser.getSessionToken());
            } catch (RemoteException e) {
                // A RemoteException from building the controller leaves no usable session, so the
                // controls are hidden.
                LogUtils.logError(TAG, e.getMessage() + "could not connect media controller");
                hidePlaybackControls();
            }
        }
    };

    /**
     * The order matters: the controller must be set before isPlaybackReady runs, because that
     * method reads getSupportMediaController.
     */
    private void connectToSession(MediaSessionCompat.Token token) throws RemoteException {
        MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
        setSupportMediaController(mediaController);
        mediaController.registerCallback(mediaControllerCallback);

        if (isPlaybackReady()) showPlaybackControls();
        else {
            LogUtils.logDebug(TAG, "connectionCallback.onConnected: hiding controls because metadata is null");
            hidePlaybackControls();
        }

        // Notified only while attached to the activity, since a detached fragment cannot use its
        // views.
        if (playbackControlsFragment != null && playbackControlsFragment.isAdded()) {
            playbackControlsFragment.onConnected();
        }

        // Called last so subclasses see a registered controller and controls that are already in
        // their correct state.
        onSessionConnected();
    }

    @Override
    public MediaBrowserCompat getMediaBrowser() {
        return mediaBrowser;
    }

    @Override
    public void playMediaItem(MediaBrowserCompat.MediaItem item) {
        // Browsable but non-playable items are ignored here; no extras are sent with the play
        // request.
        if (item.isPlayable()) {
            getSupportMediaController().getTransportControls().playFromMediaId(item.getMediaId(), null);
        }
    }

    @Override
    public void handleSoundAction(Sound sound, String action) {
        // If the requested sound is the one already loaded, the full-screen player opens with its
        // description instead of restarting or requeueing it. Example: metadata media id "7" and
        // sound id "7" open the player; media id "7" and sound id "8" fall through to add or play.
        if (getSupportMediaController().getMetadata() != null) {
            MediaMetadataCompat metadataCompat = getSupportMediaController().getMetadata();
            if (metadataCompat.getDescription() != null) {
                MediaDescriptionCompat descriptionCompat = metadataCompat.getDescription();
                String mediaId = descriptionCompat.getMediaId();
                if (mediaId != null && mediaId.equals(sound.getId())) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("com.android.uamp.CURRENT_MEDIA_DESCRIPTION", descriptionCompat);
                    // 已经在播放
                    showFullScreenPlayer(bundle);
                    return;
                }
            }
        }

        // add or play
        if ("add".equals(action)) {
            // The action "add" queues the sound; any other action, including null, plays it at
            // once. The success toast is shown only for a non-null sound.
            PlaybackController.getInstance(this).addToQueue(sound);
            if (sound != null) {
                ToastUtils.showToastFromResource(this, R.string.msg_operation_success, Toast.LENGTH_SHORT);
            }
        } else {
            PlaybackController.getInstance(this).playNow(sound);
        }
    }

    @Override
    public void onCategorySelected(String category) {
        // The category value is not used; every selection opens the same play queue dialog.
        showMediaBrowserFragment();
    }

    /**
     * Called when connecting to the session on the media browser.
     */
    protected void onSessionConnected() {

    }

    protected void showPlaybackControls() {
        LogUtils.logDebug(TAG, "showPlaybackControls," + System.currentTimeMillis());
        // The view may be missing from the subclass layout, in which case nothing changes.
        if (getPlaybackControls() != null) {
            getPlaybackControls().setVisibility(View.VISIBLE);
        }
    }

    protected void hidePlaybackControls() {
        LogUtils.logDebug(TAG, "hidePlaybackControls");
    }

    /**
     * A failed lookup is not cached, so later calls try findViewById again.
     */
    public View getPlaybackControls() {
        if (playbackControls == null) {
            playbackControls = findViewById(R.id.playback_controls);
        }

        return playbackControls;
    }

    /**
     * True only when a controller is set and it reports both metadata and a playback state; false
     * before the session connects.
     */
    protected boolean isPlaybackReady() {
        MediaControllerCompat controller = getSupportMediaController();
        return controller != null &&
                controller.getMetadata() != null &&
                controller.getPlaybackState() != null;
    }

    /**
     * Opens PlayQueueDialogFragment under the tag "MediaBrowserFragment".
     */
    void showMediaBrowserFragment() {
        PlayQueueDialogFragment fragment = new PlayQueueDialogFragment();
        fragment.show(getSupportFragmentManager(), "MediaBrowserFragment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebug(TAG, "Activity onCreate");

        // setTaskDescription exists only from API 21; it sets the title, icon and colorPrimary
        // (darker_gray as fallback) shown for the task in the recents list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(
                    getTitle().toString(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification),
                    ThemeUtils.getThemeColor(this, R.attr.colorPrimary, android.R.color.darker_gray)));
        }

        // Connect a media browser just to get the media session token. There are other ways
        // this can be done, for example by sharing the session token directly.
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MusicService.class), connectionCallback, null);
        // Connecting is asynchronous; the controller only exists after
        // connectionCallback.onConnected runs.
        mediaBrowser.connect();
    }

    @Override
    protected void onDestroy() {
        // The controller is null if the browser never connected, so the callback is unregistered
        // only when one exists.
        if (getSupportMediaController() != null) {
            getSupportMediaController().unregisterCallback(mediaControllerCallback);
        }
        mediaBrowser.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logDebug(TAG, "Activity onStart");
        // Cast to PeriodicRefreshFragment, so any fragment placed at this id must be of that type.
        playbackControlsFragment = (PeriodicRefreshFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_playback_controls);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "Activity onStop");
    }

}
