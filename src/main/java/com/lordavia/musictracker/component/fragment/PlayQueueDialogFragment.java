/*
 * Bottom dialog that shows the media session's play queue and lets the user play, reorder, remove
 * and clear items, change the skip mode, or open the playlist picker. onAttach stores the host's
 * MediaActionListener, onCreateView builds the drag-sort list and the controls, onStart subscribes
 * to the media browser root when it is connected and registers a network receiver, and onStop
 * undoes both. Each queue edit updates the adapter and is sent to the session as a custom action;
 * removals are also written to the stored "mpd_playing" playlist through a fresh MusicDaoImpl.
 * Network changes toggle an error banner and whether rows can be selected.
 */
package com.lordavia.musictracker.component.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.uamp.PlaybackHelper;
import com.android.uamp.util.NetworkUtils;
import com.android.uamp.util.StringUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.PlayingListAdapter;
import com.lordavia.musictracker.analytics.google.GoogleAnalyticsTracker;
import com.lordavia.musictracker.component.BasePlayerActivity;
import com.lordavia.musictracker.component.MediaActionListener;
import com.lordavia.musictracker.component.PageNavigator;
import com.lordavia.musictracker.dblib.MusicDao;
import com.lordavia.musictracker.dblib.MusicDaoImpl;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.FormatUtils;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayQueueDialogFragment extends DialogFragment {
    private DragSortListView listView;
    private PlayingListAdapter playlistAdapter;
    private ImageButton playModeButton;

    private MediaActionListener listener;

    private View playbackErrorView;
    private TextView errorMessageView;
    /**
     * Root id of the current browser subscription. It stays null until subscribeToChildren runs,
     * and the network receiver and onStop skip their work while it is null.
     */
    private String mediaId;
    private View infoView;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Starts false, so the first broadcast seen while online counts as a change: it hides the
        // error banner and enables selection.
        private boolean lastConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored until a subscription exists. Acting only when connectivity
            // actually flips avoids redrawing on repeated identical broadcasts.
            if (mediaId != null) {
                boolean connected = NetworkUtils.isNetworkAvailable(context);
                if (connected != lastConnected) {
                    lastConnected = connected;
                    showPlaybackError(!lastConnected, getString(R.string.network_error_hint));
                    playlistAdapter.setSelectable(lastConnected);
                    playlistAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    public static DialogFragment newInstance() {
        return new PlayQueueDialogFragment();
    }


    /**
     * Rows are dragged from the drag_handle view and removed by clicking click_remove, and a drag
     * starts on touch down. The dragged row is drawn on the page background colour.
     */
    private DragSortController createDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        controller.setRemoveMode(DragSortController.CLICK_REMOVE);

        controller.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.page_background, getContext().getTheme()));

        return controller;
    }

    /**
     * Shows Error with proper messages then user is on NowPlayingScreen
     *
     * @param show    should show error or not
     * @param message to display
     */
    private void showPlaybackError(boolean show, @Nullable String message) {
        // A session error takes priority over the caller: when the controller reports STATE_ERROR
        // with a message, that message is shown and the banner is forced visible even if show was
        // false. Otherwise the caller's message is used only when show is true and the message is
        // non-empty; an empty message keeps the earlier text.
        MediaControllerCompat controller = getActivity().getSupportMediaController();
        boolean hasSessionError = controller != null && controller.getMetadata() != null
                && controller.getPlaybackState() != null && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_ERROR
                && controller.getPlaybackState().getErrorMessage() != null;
        if (hasSessionError) {
            errorMessageView.setText(controller.getPlaybackState().getErrorMessage());
            show = true;
        } else if (show && !TextUtils.isEmpty(message)) {
            errorMessageView.setText(message);
        }
        playbackErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private final MediaControllerCompat.Callback mediaControllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    super.onMetadataChanged(metadata);
                    // Null metadata is ignored. Otherwise the rows are redrawn, because the
                    // playing item may have changed.
                    if (metadata == null) {
                        return;
                    }
                    LogUtils.logDebug("MediaBrowserFragment", "Received metadata change to media " +
                            metadata.getDescription().getMediaId());

                    playlistAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
                    super.onPlaybackStateChanged(state);
                    LogUtils.logDebug("MediaBrowserFragment", "Received state change: " + state);
                }
            };

    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback =
            new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(@NonNull String parentId,
                                             @NonNull List<MediaBrowserCompat.MediaItem> children) {
                    // Results that arrive after the fragment is removed are dropped, since the
                    // adapter and list belong to the view. Any error while refilling is logged and
                    // swallowed, leaving the list in whatever state it had reached.
                    if (isAdded()) {
                        try {
                            LogUtils.logDebug("MediaBrowserFragment", "fragment onChildrenLoaded, parentId=" + parentId +
                                    "  count=" + children.size());
                            List<MediaBrowserCompat.MediaItem> playingQueue = new ArrayList<MediaBrowserCompat.MediaItem>();

                            playlistAdapter.clear();
                            for (MediaBrowserCompat.MediaItem media : children) {
                                playingQueue.add(media);
                            }
                            playlistAdapter.setItems(playingQueue);
                            playlistAdapter.notifyDataSetChanged();

                            // Scrolls so the currently playing row sits at the top after the
                            // refill.
                            int position = playlistAdapter.getPlayingPosition();
                            listView.setSelection(position);
                        } catch (Throwable t) {
                            LogUtils.logError("MediaBrowserFragment", "Error on childrenloaded");
                        }
                    }
                }

                @Override
                public void onError(@NonNull String id) {
                    LogUtils.logError("MediaBrowserFragment", "browse fragment subscription onError, id=" + id);
                    // A failed subscription shows the loading error in the banner, unless a
                    // session error message takes priority.
                    showPlaybackError(true, getString(R.string.error_loading_media));
                }
            };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts are expected to implement MediaActionListener, because onStart, onStop and item
        // clicks call the listener without a null check.
        if (context instanceof MediaActionListener) {
            listener = (MediaActionListener) context;
        }
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title bar is removed so that only the custom layout shows in the
        // ActionSheetDialogStyle window.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logDebug("MediaBrowserFragment", "fragment.onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_media_list, container, false);
        playbackErrorView = rootView.findViewById(R.id.playback_error);
        errorMessageView = (TextView) playbackErrorView.findViewById(R.id.error_message);

        infoView = rootView.findViewById(R.id.info_msg);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaylist();
            }
        });

        playlistAdapter = new PlayingListAdapter(getActivity());
        // Rows start out selectable only when a network is available. The network receiver updates
        // this later.
        playlistAdapter.setSelectable(NetworkUtils.isNetworkAvailable(getContext()));
        listView = (DragSortListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(playlistAdapter);
        // The empty-queue hint, which opens the playlist picker when tapped, is shown whenever a
        // change notification leaves the adapter with zero items.
        playlistAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                infoView.setVisibility(playlistAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MediaBrowserCompat.MediaItem mediaItem = playlistAdapter.getItem(position);
                // Playback goes through the host listener rather than the session controller
                // directly.
                listener.playMediaItem(mediaItem);
            }
        });
        listView.setRemoveListener(removeListener);
        listView.setDropListener(dropListener);
        listView.setDragScrollProfile(scrollProfile);
        DragSortController controller = createDragController(listView);
        // The same controller serves as float view manager and touch listener, so it both draws
        // the dragged row and detects the drag and remove gestures.
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        playModeButton = (ImageButton) rootView.findViewById(R.id.play_list_mode);
        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(getPlaybackHelper() != null) {
	                // The next mode is derived from the helper's current mode. The icon, the
	                // helper's stored mode and the session are then all updated to it.
	                int newMode = getPlaybackHelper().nextSkipMode(getPlaybackHelper().getSkipMode());
	                updatePlayModeIcon(newMode);
	                getPlaybackHelper().setSkipMode(newMode);
	                applySkipMode(newMode);
            	}
            }
        });
        rootView.findViewById(R.id.play_list_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaylist();
            }
        });
        updatePlayModeIcon(getPlaybackHelper() == null ? 2 : getPlaybackHelper().getSkipMode());

        rootView.findViewById(R.id.clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null media id selects the clear-all path in removeItem, which does not use
                // position 0.
                removeItem(0, null);
            }
        });

        // The banner starts from current connectivity, before any network broadcast arrives.
        showPlaybackError(!NetworkUtils.isNetworkAvailable(getContext()), getString(R.string.network_error_hint));
        return rootView;
    }

    private void noOp() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The dialog sits at the bottom, spans the full width, and is as tall as the
            // dialog_max_height dimension.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    getContext().getResources()
                            .getDimensionPixelOffset(R.dimen.dialog_max_height));
        }

        MediaBrowserCompat mediaBrowser = listener.getMediaBrowser();
        LogUtils.logDebug("MediaBrowserFragment", "fragment.onStart, mediaId=" + mediaId
                + "  onConnected=" + mediaBrowser.isConnected());
        // When the browser is not connected yet, no subscription is made here.
        if (mediaBrowser.isConnected()) {
            subscribeToChildren();
        }

        // The receiver is registered here and unregistered in onStop, so the pair stays balanced
        // across visibility changes.
        getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        GoogleAnalyticsTracker.getInstance(getContext()).trackScreen("正在播放");
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaBrowserCompat mediaBrowser = listener.getMediaBrowser();
        // Unsubscribes only if a subscription root was recorded.
        if (mediaBrowser != null && mediaId != null) {
            mediaBrowser.unsubscribe(mediaId);
        }
        MediaControllerCompat controller = getActivity().getSupportMediaController();
        if (controller != null) {
            controller.unregisterCallback(mediaControllerCallback);
        }
        getActivity().unregisterReceiver(networkReceiver);
    }

    private void subscribeToChildren() {
        if (!isDetached()) {
            noOp();
            MediaBrowserCompat mediaBrowser = listener.getMediaBrowser();
            // The root id is stored so that onStop can unsubscribe and the network receiver
            // becomes active. Unsubscribing before subscribing stops repeated calls from leaving
            // an older callback registered.
            mediaId = mediaBrowser.getRoot();
            mediaBrowser.unsubscribe(mediaId);
            mediaBrowser.subscribe(mediaId, subscriptionCallback);

            // Add MediaController callback so we can redraw the list when metadata changes:
            MediaControllerCompat controller = getActivity().getSupportMediaController();
            if (controller != null) {
                controller.registerCallback(mediaControllerCallback);
            }
        }
    }

    /**
     * Modes 3, 1 and 2 map to the random, queue loop and single loop icons. Any other value leaves
     * the current icon unchanged.
     */
    void updatePlayModeIcon(int mode) {
        if (mode == 3) {
            playModeButton.setImageResource(R.drawable.ic_play_random);
        }else if(mode == 1){
            playModeButton.setImageResource(R.drawable.ic_play_queueloop);
        }else if(mode == 2){
            playModeButton.setImageResource(R.drawable.ic_play_singleloop);
        }
    }

    void removeItem(int position, String mediaId) {
        // With a media id, one item is removed: the session gets REMOVE with the id, the row at
        // position leaves the adapter, and the matching sound is deleted from the stored
        // mpd_playing playlist. The DAO uses that row's own media id, so position and mediaId are
        // expected to describe the same item.
        if (!TextUtils.isEmpty(mediaId)) {
            Bundle removeMpd = new Bundle();
            removeMpd.putString("ARGS_VALUE", mediaId);
            getActivity().getSupportMediaController().getTransportControls().sendCustomAction(
                    "com.android.uamp.REMOVE", removeMpd);

            MediaBrowserCompat.MediaItem item = playlistAdapter.getItem(position);
            playlistAdapter.removeItem(item);

            List<Sound> soundList = new ArrayList<>();
            String id = StringUtils.asNonNull(item.getMediaId());
            soundList.add(new Sound(id));
            MyPlaylist playlist = new MyPlaylist("mpd_playing");
            getPlaylistDao().removeSoundsFromPlaylist(soundList, playlist);

            playlistAdapter.notifyDataSetChanged();

            return;
        }

        // Without a media id, clearing needs confirmation. On OK, a REMOVE with no arguments goes
        // to the session, the stored mpd_playing playlist is deleted, and the adapter is emptied.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.dialog_delete_subtitle)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportMediaController().getTransportControls()
                                .sendCustomAction("com.android.uamp.REMOVE", null);

                        getPlaylistDao().deletePlaylist(new MyPlaylist("mpd_playing"));
                        playlistAdapter.clear();
                        playlistAdapter.notifyDataSetChanged();
                    }
                }).show();
    }

    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Moves the row locally; for example, from 2 to 5 removes the item at 2 and
                    // inserts it at 5. It then sends SORT with both indices so the session queue
                    // matches, and the stored playlist is not changed here.
                    MediaBrowserCompat.MediaItem item = playlistAdapter.getItem(from);
                    playlistAdapter.removeItem(item);
                    playlistAdapter.addItem(item, to);
                    playlistAdapter.notifyDataSetChanged();

                    Bundle args = new Bundle();
                    args.putInt("ARGS_POSITION_FROM", from);
                    args.putInt("ARGS_POSITION_TO", to);
                    getActivity().getSupportMediaController().getTransportControls()
                            .sendCustomAction("com.android.uamp.SORT", args);
                }
            };

    private DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int position) {
                    // Click-to-remove supplies only the row position, so the row's media id is
                    // looked up to reach removeItem's single-item path. An empty media id would
                    // lead to the clear-all confirmation instead.
                    MediaBrowserCompat.MediaItem item = playlistAdapter.getItem(position);
                    removeItem(position, item.getMediaId());
                }
            };

    public void savePlaylist(final MyPlaylist playlist) {
        // A null playlist, a sound count of 0, or a detached fragment just closes the dialog.
        if (playlist == null || playlist.getSoundCount() == 0 || !isAdded()) {
            dismiss();
            return;
        }

        // The playing queue is filled from the playlist on a worker thread. The result is applied
        // on the main thread only if the fragment is still added.
        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                getPlaylistDao().fillPlayingQueue(playlist, false);
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                if (!isAdded()) {
                    return;
                }

                // CHANGE_LIST is sent only for a positive sound count and a BasePlayerActivity
                // host. A negative order still clears the flag and closes the dialog.
                if (playlist.getSoundCount() > 0 && getActivity() instanceof BasePlayerActivity) {
                    getActivity().getSupportMediaController().getTransportControls().sendCustomAction("com.android.uamp.CHANGE_LIST", null);
                }
                getDialog().dismiss();
            }
        });
    }

    private DragSortListView.DragScrollProfile scrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // Near the list edge, where w is above 0.8, the speed jumps to the item count divided
            // by 0.001, so 20 items give 20000. Otherwise speed grows linearly, so w = 0.5 gives
            // 5.
            return w > 0.8f ? playlistAdapter.getCount() / 0.001f : 10.0f * w;
        }
    };

    void openPlaylist() {
		// Only hosts that implement PageNavigator can open the playlist dialog; with other hosts
		// the tap does nothing.
		if(getContext() instanceof PageNavigator) {
			((PageNavigator) getContext()).showPlaylistDialog(null, true);
		}
    }

    /**
     * Sends the new mode to the session under ARGS_VALUE, then shows a short toast with the mode's
     * name, skipped when FormatUtils returns no name.
     */
    void applySkipMode(int mode) {
        Bundle args = new Bundle();
        args.putInt("ARGS_VALUE", mode);
        getActivity().getSupportMediaController()
                .getTransportControls()
                .sendCustomAction("com.android.uamp.CHANGE_SKIP_MODE", args);

        String message = FormatUtils.getSkipModeName(getContext(), mode);
        if(!TextUtils.isEmpty(message)){
            ToastUtils.showToastWithDuration(getContext(), message, Toast.LENGTH_SHORT);
        }
    }



    /**
     * Created on first use from the host activity and reused after that.
     */
    PlaybackHelper playbackHelper = null;
    PlaybackHelper getPlaybackHelper(){
        if(playbackHelper == null){
            playbackHelper = new PlaybackHelper(getActivity());
        }
        return playbackHelper;
    }

    /**
     * Returns a new DAO instance on each call.
     */
    MusicDao getPlaylistDao(){
    	return new MusicDaoImpl(getContext());
    }
}
