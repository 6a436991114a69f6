/*
 * Shows the full-screen player and keeps it in step with the activity's MediaControllerCompat.
 * Metadata and playback-state callbacks drive the title, subtitle, seek bar, play/pause icon and
 * next/previous buttons. Between state updates, periodic ticks move the seek position forward.
 * When the media id changes, the fragment swaps in a source-specific child page, reloads the
 * favorite flag from the database and blurs the artwork into its background. animateControls
 * handles showing and hiding: it registers or unregisters the controller callback and hides the
 * fragment once the exit animation ends. Buttons send transport controls or a custom skip-mode
 * action, and database writes run on AsyncTasks.
 */
package com.lordavia.musictracker.component.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.uamp.PlaybackHelper;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.bean.ShareData;
import com.lordavia.musictracker.component.jamendo.TrackDetailFragment;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.stats.AdManager;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.BlurUtils;
import com.lordavia.musictracker.util.BroadcastHelper;
import com.lordavia.musictracker.util.FormatUtils;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.ScreenUtils;
import com.lordavia.musictracker.util.ToastUtils;
import com.lordavia.musictracker.util.UiUtils;
import com.lordavia.visualizer.VisualizerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏播放器界面
 */
public class FullScreenPlayerFragment extends PeriodicRefreshFragment {
    private static final String TAG = "FullScreenPlayerFragment";
    
    private TextView titleText;
    private TextView subtitleText;
    private ImageButton skipModeButton;
    private View shareButton;
    private ImageButton playPauseButton;
    private ImageButton favoriteButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private SeekBar seekBar;
    private TextView infoText;
    private ImageView sourceLogoView;
    private Drawable pauseDrawable;
    private Drawable playDrawable;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private View controlsView;
    /**
     * Media id captured when the add-to-playlist button is pressed, so onPlaylistSelected adds
     * that track even if playback has moved on before the dialog returns.
     */
    private String pendingSoundId;
    /**
     * Set by setSubtitleInfo. The SoundCloud subtitle click opens a user page only while this is
     * non-empty.
     */
    private String userId = null;
    /**
     * Set by setSubtitleInfo and read by shareTrack.
     */
    private String shareUrl = null;
    private VisualizerView visualizer;
    /**
     * Last artwork URI seen by loadBackgroundArt, also read by shareTrack. It keeps its old value
     * when a description has no icon URI.
     */
    private String iconUri;

    /**
     * 对图片进行高斯模糊
     */
    private void applyBlurredBackground(Bitmap bitmap) {
        if (bitmap != null) {
            // The bitmap is cropped to the screen's width/height ratio so the blurred background
            // fills the view without distortion; for a 1080x1920 screen this is 0.5625.
            float screenScale = (float) ScreenUtils.getScreenWidth(getContext()) / ScreenUtils.getScreenHeight(getContext());
            float desireWidth;
            float desireHeight;
            // For a landscape bitmap, keep the full height and narrow the width; for example,
            // 800x600 gives a width of 337.5 at height 600. Both dimensions are shrunk only if the
            // computed width would exceed the bitmap.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                desireHeight = bitmap.getHeight();
                desireWidth = screenScale * desireHeight;
                if (desireWidth > bitmap.getWidth()) {
                    desireHeight *= bitmap.getWidth() / desireWidth;
                    desireWidth = bitmap.getWidth();
                }
            } else {
                // For a portrait or square bitmap, keep the full width and derive the height; for
                // example, 600x800 gives (int)(600/0.5625)=1066, which exceeds 800, so the width
                // scales to about 450 and the height becomes 800.
                desireWidth = bitmap.getWidth();
                desireHeight = (int) (desireWidth / screenScale);
                if (desireHeight > bitmap.getHeight()) {
                    desireWidth *= bitmap.getHeight() / desireHeight;
                    desireHeight = bitmap.getHeight();
                }
            }

            // Centre the crop; in the 800x600 example this gives startX=(800-337.5)/2=231 and
            // startY=0. The clamps keep the origin from going negative.
            int startXPos = (int) ((bitmap.getWidth() - desireWidth) / 2.0f);
            int startYPos = (int) ((bitmap.getHeight() - desireHeight) / 2.0f);
            bitmap = Bitmap.createBitmap(bitmap,
                    startXPos < 0 ? 0 : startXPos,
                    startYPos < 0 ? 0 : startYPos,
                    (int) desireWidth,
                    (int) desireHeight);
            Bitmap newBitmap = null;
            try {
                // Blur with radius 10. If blurring throws or returns null, the cropped but
                // unblurred bitmap is used instead.
                newBitmap = BlurUtils.blur(getContext(), bitmap, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (newBitmap == null) {
                newBitmap = bitmap;
            }
            // This can run from an image-loader callback after the view is gone, so the null check
            // is needed before setting the background.
            if (getView() != null) {
                // setBackground exists only from API 16 (Jelly Bean); older devices use the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getView().setBackground(new BitmapDrawable(getResources(), newBitmap));
                } else {
                    getView().setBackgroundDrawable(new BitmapDrawable(getResources(), newBitmap));
                }
            }
        }
    }

    @Override
    protected void onPeriodicTick() {
        // Nothing is drawn until updatePlaybackState has stored a state.
        if (playbackState != null) {
            // The position is taken from the last reported state and, unless paused, moved forward
            // by the elapsed real time times the speed. For example, position 30000 ms reported
            // 2000 ms ago at speed 1.0 gives 32000. The elapsed time is cast to int before the
            // multiply.
            long timeDelta = playbackState.getPosition();
            if (playbackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
                timeDelta += (int) (SystemClock.elapsedRealtime() - playbackState
                        .getLastPositionUpdateTime()) * playbackState.getPlaybackSpeed();
            }
            // Progress is in milliseconds because updateDuration sets the bar's max to the
            // duration in milliseconds.
            seekBar.setProgress((int) timeDelta);
        }
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.darker_gray;
    }

    /**
     * Does nothing when the description has no icon URI, so the previous background stays. An
     * embedded bitmap is used directly; otherwise the URI is loaded asynchronously through
     * ImageLoader and blurred when it arrives.
     */
    private void loadBackgroundArt(@NonNull MediaDescriptionCompat description) {
        if (description.getIconUri() != null) {
            iconUri = description.getIconUri().toString();
            Bitmap bitmap = description.getIconBitmap();
            if (bitmap != null) {
                applyBlurredBackground(bitmap);
                return;
            }
            ImageLoader.getInstance().loadImage(iconUri, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    //对图片进行高斯模糊
                    applyBlurredBackground(loadedImage);
                }
            });
        }
    }

    /**
     * Null metadata is ignored here; the controller callback resets progress for that case
     * instead.
     */
    private void updateMetadata(MediaMetadataCompat metadata) {
        if (metadata == null) return;
        updateMediaDescription(metadata.getDescription());
        updateDuration(metadata);
    }

    /**
     * Chooses the action from the controller's current state rather than the button icon. Playing
     * or buffering pauses and stops the ticks, while paused, stopped or none plays and restarts
     * them. Any other state only logs.
     */
    private void handlePlayPause(PlaybackStateCompat state) {
        if (state == null) return;
        MediaControllerCompat controller = getActivity().getSupportMediaController();
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING: // fall through
            case PlaybackStateCompat.STATE_BUFFERING:
                controls.pause();
                stopPeriodicRefresh();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
                controls.play();
                startPeriodicRefresh();
                break;
            default:
                LogUtils.logDebug(TAG, "onClick with state "  + state.getState());
        }
    }

    /**
     * With show=true, the fragment first fades in over 150 ms, then the controls slide up from one
     * control-bar height below and the meta info slides down from 80dp above, both over 200 ms.
     * With show=false the slides run first and the fade-out runs after them.
     */
    private void animateControls(final boolean show) {
        AnimatorSet animatorSet = new AnimatorSet();

        View metaInfo = findView(R.id.meta_info);
        int paddingPx = ScreenUtils.dpToPx(getContext(), 80f);

        ObjectAnimator ctrlDownAnim = ObjectAnimator.ofFloat(controlsView, View.TRANSLATION_Y,
                show ? controlsView.getHeight() : 0,
                show ? 0 : controlsView.getHeight());
        ctrlDownAnim.setDuration(200);

        ObjectAnimator metaInfoAnim = ObjectAnimator.ofFloat(metaInfo, View.TRANSLATION_Y,
                show ? -paddingPx : 0,
                show ? 0 : -paddingPx);

        AnimatorSet.Builder builder = animatorSet.play(ctrlDownAnim);
        metaInfoAnim.setDuration(200);
        builder.with(metaInfoAnim);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(getView(), View.ALPHA, show ? 0f : 1f, show ? 1f : 0f);
        alphaAnim.setDuration(150);
        if (show) {
            builder.after(alphaAnim);
        } else {
            builder.before(alphaAnim);
        }

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the exit animation finishes, the fragment found under the tag
                // "FullScreenPlayerFragment" in the activity's fragment manager is hidden, not
                // removed.
                if (!show) {
                    Fragment fragment = getActivity().getSupportFragmentManager()
                            .findFragmentByTag("FullScreenPlayerFragment");
                    if (fragment != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                    }
                } else {
                    // The visualizer starts, and an interstitial ad may be offered, only after the
                    // entry animation and only when a visualizer is set.
                    if (visualizer != null) {
                        visualizer.setRunning(true);
                        AdManager.getInstance(getContext()).maybeShowInterstitial();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Work stops at the start of the exit animation, so no callbacks or ticks touch
                // the views while they fade. On entry the controller is connected at the start, so
                // the UI already shows current data while it becomes visible.
                if (!show) {
                    unregisterController();
                    stopPeriodicRefresh();
                    if (visualizer != null) {
                        visualizer.setRunning(false);
                    }
                } else {
                    connectController();
                    onShown();
                }
            }
        });
        animatorSet.start();
    }

    private void onShown() {
    }

    private void unregisterController() {
        // The activity may have no media controller yet, so the callback is removed only when one
        // exists.
        final MediaControllerCompat controllerCompat = getActivity().getSupportMediaController();
        if (controllerCompat != null) {
            controllerCompat.unregisterCallback(controllerCallback);
        }
    }

    /**
     * Public way to dismiss the player. It runs the exit animation, which ends by hiding this
     * fragment.
     */
    public void animateOut() {
        animateControls(false);
    }

    void openPlaylist() {
        getActivityCallback().openPlayQueue();
    }

    public FullScreenPlayerFragment() {
    }

    /**
     * The bundle can carry a MediaDescriptionCompat under
     * "com.android.uamp.CURRENT_MEDIA_DESCRIPTION", which initViews shows on first creation.
     */
    public static FullScreenPlayerFragment newInstance(Bundle bundle) {
        FullScreenPlayerFragment fragment = new FullScreenPlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Registered in onConnected and removed in unregisterController. It routes session changes
     * into the UI methods, which also check isAdded before touching views.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    if (isAdded()) {
                        if (metadata != null) {
                            updateMetadata(metadata);
                        } else {
                            // Null metadata means no current item, so the seek bar and both time
                            // labels go back to zero.
                            resetProgress();
                        }
                    }
                }

                @Override
                public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
                    updatePlaybackState(state);
                }
            };

    /**
     * Media id whose detail page, favorite flag and background are currently shown. The per-track
     * reload in updateMediaDescription runs only when this changes.
     */
    private String currentMediaId = null;

    private void updateMediaDescription(MediaDescriptionCompat description) {
        // The title and subtitle are refreshed on every call. The heavier per-track work below
        // runs only for a new media id, or on every call while currentMediaId is still null.
        if (description == null || !isAdded()) return;
        LogUtils.logDebug(TAG, "updateMediaDescription called ");
        titleText.setText(description.getTitle());
        subtitleText.setText(description.getSubtitle());
        String mediaId = description.getMediaId();
        if (currentMediaId == null || !currentMediaId.equals(mediaId)) {
            currentMediaId = mediaId;
            seekBar.setProgress(0);

            // The media id carries a source prefix. The source chosen here decides which child
            // page fills R.id.page_container, and each replacement reuses the tag
            // "FullScreenPlayerFragment_sub". commitAllowingStateLoss lets this run even after the
            // activity has saved its state.
            Sound sound = Sound.fromPrefixedId(mediaId);
            boolean isLocal = sound.getSource() == Sound.SoundSource.Local.getValue();
            if (isLocal) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.page_container, FullScreenCoverFragment.newInstance(sound), "FullScreenPlayerFragment_sub")
                        .commitAllowingStateLoss();
                // Local tracks have no source logo and no clickable artist name.
                sourceLogoView.setOnClickListener(null);
                sourceLogoView.setVisibility(View.GONE);
                subtitleText.setEnabled(false);
                subtitleText.setClickable(false);
            } else {
                // For any other non-local source than the two below, only the visibility is
                // changed, and the logo image and listeners stay as they were.
                sourceLogoView.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.VISIBLE);
                if (sound.getSource() == Sound.SoundSource.SoundCloud.getValue()) {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.page_container, TrackDetailFragment2.newInstance(sound), "FullScreenPlayerFragment_sub")
                            .commitAllowingStateLoss();
                    sourceLogoView.setImageResource(R.drawable.logo_sound_cloud_power);
                    sourceLogoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiUtils.openUrl(getContext(), "https://soundcloud.com/pages/contact");
                        }
                    });
                    //点击歌手名字，显示用户信息
                    subtitleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // userId arrives later through setSubtitleInfo, so a click before then
                            // does nothing. The displayed subtitle text is passed as the user
                            // name.
                            if (!TextUtils.isEmpty(userId)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("user_name", subtitleText.getText().toString());
                                bundle.putString("user_id", userId);
                                getActivityCallback().collapsePlayer();
                                getActivityCallback().openUserPage(bundle);
                            }
                        }
                    });
                } else if (sound.getSource() == Sound.SoundSource.Jamendo.getValue()) {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.page_container, TrackDetailFragment.newInstance(sound), "FullScreenPlayerFragment_sub")
                            .commitAllowingStateLoss();
                    sourceLogoView.setImageResource(R.drawable.logo_jamendo);
                    sourceLogoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiUtils.openUrl(getContext(), "https://www.jamendo.com/");
                        }
                    });
                    // Jamendo artist names are not clickable, so a listener left from a previous
                    // SoundCloud track is cleared.
                    subtitleText.setOnClickListener(null);
                }
            }
            //不管是不是本地，都需要查询收藏状态
            loadFavoriteState(currentMediaId);
            //还要根据情况加载背景高斯模糊图片
            loadBackgroundArt(description);
        }
    }

    private void updateDuration(MediaMetadataCompat metadata) {
        if (metadata == null) return;
        LogUtils.logDebug(TAG, "updateDuration called ");
        // The duration is in milliseconds and becomes the seek bar's max, so progress values are
        // also in milliseconds. The end label shows seconds; for example, 215000 ms is shown as
        // 3:35.
        int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        seekBar.setMax(duration);
        endTimeText.setText(DateUtils.formatElapsedTime(duration / 1000));
    }

    private void updatePlaybackState(PlaybackStateCompat state) {
        // A state equal to the stored one is skipped so the buttons and ticks are not reset twice.
        // The stored state is what onPeriodicTick extrapolates from.
        if (state == null || !isAdded() || state.equals(playbackState)) {
            return;
        }
        playbackState = state;

        // Cleared first so the loading text set during buffering disappears on any later state.
        infoText.setText("");
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                    playPauseButton.setEnabled(true);
                    playPauseButton.setImageDrawable(pauseDrawable);
                controlsView.setVisibility(View.VISIBLE);
                startPeriodicRefresh();
                onPlaying();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                controlsView.setVisibility(View.VISIBLE);
                stopPeriodicRefresh();
                playPauseButton.setEnabled(true);
                playPauseButton.setImageDrawable(playDrawable);
                break;
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
                playPauseButton.setEnabled(true);
                playPauseButton.setImageDrawable(playDrawable);
                stopPeriodicRefresh();
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                // The play/pause button is disabled while buffering, so handlePlayPause is not
                // reached from a click in that state.
                playPauseButton.setEnabled(false);
                infoText.setText(R.string.loading);
                stopPeriodicRefresh();
                break;
            default:
                LogUtils.logDebug(TAG, "Unhandled state " + state.getState());
        }

        // The buttons follow the session's advertised actions. INVISIBLE, rather than GONE, keeps
        // the control row's layout fixed.
        nextButton.setVisibility((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) == 0 ? View.INVISIBLE : View.VISIBLE);
        prevButton.setVisibility((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onPlaylistSelected(final MyPlaylist playlist) {
        if (playlist != null) {
            AsyncTaskUtils.execute(new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    if (!TextUtils.isEmpty(pendingSoundId)) {
                        Sound sound = Sound.fromPrefixedId(pendingSoundId);
                        List<Sound> sounds = new ArrayList<Sound>();
                        sounds.add(sound);
                        getDbHelper().addSoundsToPlaylist(sounds, playlist);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    showToast(R.string.msg_add_to_success);
                    BroadcastHelper.sendPlaylistChanged(getContext());
                }
            });
        }
    }

    private void shareTrack() {
        ShareData shareData = new ShareData();
        shareData.setTitle(shareUrl);
        shareData.setLink(iconUri);
        ShareDialogFragment.newInstance(shareData).show(getActivity().getSupportFragmentManager(), "ShareDialogFragment");
    }

    /**
     * 执行收藏/取消收藏操作
     */
    private void toggleFavorite() {
        // The Boolean favorite tag, which loadFavoriteState sets, is passed as the task parameter.
        // The button stays disabled from onPreExecute until onPostExecute, so repeat taps cannot
        // stack writes.
        AsyncTaskUtils.executeWithParams(new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object[] params) {
                Sound sound = new Sound(currentMediaId);
                if (params.length > 0 && params[0] instanceof Boolean) {
                    // The current favorite tag arrives as the only parameter, and the liked flag
                    // is set to its negation before updateDbFavorite. Without a Boolean tag the
                    // flag is left untouched.
                    boolean isLiked = (boolean) params[0];
                    sound.setLiked(!isLiked);
                }
                updateDbFavorite(sound);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The context check matters because the fragment may have detached while the
                // database write ran.
                if (getContext() != null) BroadcastHelper.sendPlaylistChanged(getContext());
                if (isAdded()) {
                    // The UI flips the same tag that was passed in, and unboxing requires that tag
                    // to be a Boolean. This holds because favorite clicks need currentMediaId,
                    // which is set in the same step that starts loadFavoriteState.
                    boolean isLiked = !(boolean) favoriteButton.getTag(R.id.tag_favorite);
                    favoriteButton.setTag(R.id.tag_favorite, isLiked);
                    favoriteButton.setImageResource(isLiked ? R.drawable.icon_liked : R.drawable.icon_like_white);
                    favoriteButton.setEnabled(true);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                favoriteButton.setEnabled(false);
            }
        }, favoriteButton.getTag(R.id.tag_favorite));
    }

    /**
     * 跳转模式切换
     */
    private void changeSkipMode(int mode) {
        //发送切换跳转模式的指令
        Bundle args = new Bundle();
        // The new mode goes to the playback service as a custom action under the key "ARGS_VALUE".
        // A toast names the mode only when FormatUtils returns a non-empty name.
        args.putInt("ARGS_VALUE", mode);
        getActivity().getSupportMediaController().getTransportControls().sendCustomAction("com.android.uamp.CHANGE_SKIP_MODE", args);
        String modeName = FormatUtils.getSkipModeName(getContext(), mode);
        if (!TextUtils.isEmpty(modeName)) {
            ToastUtils.showToastWithDuration(getContext(), modeName, Toast.LENGTH_SHORT);
        }
    }

    private PlaybackHelper skipModeHelper = null;

    /**
     * 跳转模式相关操作
     */
    private PlaybackHelper getSkipModeHelper() {
        // Created lazily on first use and kept for the fragment's lifetime.
        if (skipModeHelper == null) {
            skipModeHelper = new PlaybackHelper(getContext());
        }
        return skipModeHelper;
    }

    /**
     * Reads the liked flag on a background thread. The button stays disabled until the result is
     * stored as its R.id.tag_favorite tag and icon, which toggleFavorite later depends on.
     */
    void loadFavoriteState(final String mediaId) {
        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object[] params) {
                return getDbHelper().isSoundLiked(mediaId);
            }

            @Override
            protected void onPostExecute(Boolean isFavorite) {
                super.onPostExecute(isFavorite);
                // The query can outlive the fragment, so views are updated only while it is still
                // added.
                if (isAdded()) {
                    favoriteButton.setEnabled(true);
                    favoriteButton.setTag(R.id.tag_favorite, isFavorite);
                    favoriteButton.setImageResource(isFavorite ? R.drawable.icon_liked : R.drawable.icon_like_white);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                favoriteButton.setEnabled(false);
            }
        });
    }

    private void resetProgress() {
        seekBar.setProgress(0);
        startTimeText.setText(DateUtils.formatElapsedTime(0));
        endTimeText.setText(DateUtils.formatElapsedTime(0));
    }

    void onQueueEnded() {
    }

    @Override
    public void onActionSelected(int action) {
        // Only action 10 reaches onQueueEnded.
        if (action != 9 && action == 10) {
            onQueueEnded();
        }
    }

    private void onPlaying() {
    }

    @Override
    public void onConnected() {
        // The current metadata and state are applied right away, and then the callback is
        // registered so later changes arrive.
        MediaControllerCompat mediaController = getActivity().getSupportMediaController();
        LogUtils.logDebug(TAG, "onConnected, mediaController==null? " + (mediaController == null));
        if (mediaController != null) {
            updateMetadata(mediaController.getMetadata());
            updatePlaybackState(mediaController.getPlaybackState());
            mediaController.registerCallback(controllerCallback);
        }
    }

    public void connectController() {
        // Connects only when the activity already has a media controller; otherwise nothing is
        // registered here.
        if (getActivity().getSupportMediaController() != null) {
            onConnected();
        }
    }

    private void goBack() {
        if (getActivityCallback() != null) {
            getActivityCallback().collapsePlayer();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleText = (TextView) findView(R.id.title);
        subtitleText = (TextView) findView(R.id.subtitle);
        // View lookups must come before the listeners and the updateSkipModeIcon call below, since
        // these use the fields.
        skipModeButton = (ImageButton) findView(R.id.skip_mode);
        pauseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_playtrack_pause);
        playDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_playtrack_play);
        playPauseButton = (ImageButton) findView(R.id.play_pause);
        nextButton = (ImageButton) findView(R.id.next);
        prevButton = (ImageButton) findView(R.id.prev);
        startTimeText = (TextView) findView(R.id.startText);
        endTimeText = (TextView) findView(R.id.endText);
        seekBar = (SeekBar) findView(R.id.seekBar1);
        infoText = (TextView) findView(R.id.line3);
        controlsView = findView(R.id.controllers);
        sourceLogoView = (ImageView) findView(R.id.source_logo);

        findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportMediaController().getTransportControls().skipToNext();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportMediaController().getTransportControls().skipToPrevious();
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackStateCompat stateCompat = getActivity().getSupportMediaController().getPlaybackState();
                handlePlayPause(stateCompat);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for both user drags and programmatic progress, so the start label
                // follows the periodic ticks as well.
                startTimeText.setText(DateUtils.formatElapsedTime(progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Ticks pause while the thumb is held so onPeriodicTick does not pull it back
                // under the finger.
                stopPeriodicRefresh();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MediaControllerCompat mediaController = getActivity().getSupportMediaController();
                if (mediaController.getTransportControls() != null) {
                    // The controller is asked to seek to the progress in milliseconds, and ticking
                    // resumes afterwards.
                    mediaController.getTransportControls().seekTo(seekBar.getProgress());
                    startPeriodicRefresh();
                }
            }
        });
        skipModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSkipModeHelper() != null) {
                    // The next mode is derived from the helper's current mode. The icon is
                    // updated, the mode is stored in the helper, and then it is sent to the
                    // service.
                    int mode = getSkipModeHelper().nextSkipMode(getSkipModeHelper().getSkipMode());
                    updateSkipModeIcon(mode);
                    getSkipModeHelper().setSkipMode(mode);
                    changeSkipMode(mode);
                }
            }
        });
        findView(R.id.play_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaylist();
            }
        });
        shareButton = findView(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTrack();
            }
        });
        findView(R.id.add_to_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current track is captured before the dialog opens, and onPlaylistSelected
                // reads it later.
                pendingSoundId = currentMediaId;
                getActivityCallback().showPlaylistDialog(null, false);
            }
        });
        favoriteButton = (ImageButton) findView(R.id.favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMediaId != null) {
                    toggleFavorite();
                }
            }
        });

        // On a fresh start the description from the arguments is shown immediately, before the
        // controller connects.
        if (savedInstanceState == null) {
            restoreMediaDescription(getArguments());
        }
        updateSkipModeIcon(getSkipModeHelper() == null ? 2 : getSkipModeHelper().getSkipMode());
        getTracker().trackScreen("全屏播放器");
    }

    private void restoreMediaDescription(Bundle bundle) {
        if (bundle != null) {
            MediaDescriptionCompat description = bundle.getParcelable("com.android.uamp.CURRENT_MEDIA_DESCRIPTION");
            if (description != null) {
                updateMediaDescription(description);
            }
        }
    }

    private void updateSkipModeIcon(int mode) {
        // Mode 3 shows the random icon, 1 the queue-loop icon and 2 the single-loop icon; any
        // other value keeps the current icon.
        if (mode == 3) {
            skipModeButton.setImageResource(R.drawable.ic_play_random_white);
        } else if (mode == 1) {
            skipModeButton.setImageResource(R.drawable.ic_play_queueloop_white);
        } else if (mode == 2) {
            skipModeButton.setImageResource(R.drawable.ic_play_singleloop_white);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (visualizer != null) {
            visualizer.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start runs the entry animation, which connects the controller, while onStop
        // unregisters it again.
        animateControls(true);
        LogUtils.logDebug(TAG, "fragment.onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "fragment.onStop");
        unregisterController();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.logDebug(TAG, "setUserVisibleHint:" + isVisibleToUser);
        // The entry animation runs whether the hint is true or false.
        animateControls(true);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_full_player;
    }

    /**
     * 初始化
     *
     * @param shareUrl 歌曲链接
     * @param userId   用户ID
     */
    public void setSubtitleInfo(final String shareUrl, String userId) {
        // Stores the values later read by shareTrack and the SoundCloud subtitle click, then fades
        // the subtitle in and makes it clickable.
        this.shareUrl = shareUrl;
        this.userId = userId;
        //名字有动画
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        subtitleText.startAnimation(animation);
        subtitleText.setVisibility(View.VISIBLE);
        subtitleText.setEnabled(true);
    }
}
