/*
 * Shows one kind of row, chosen at construction (track, playlist, user or comment, in a normal or
 * light layout), with ad placeholder rows and a loading footer mixed in. getViewType returns the
 * ad type for PositionHolder items and the fixed row type for the rest, and newViewHolder and
 * onBindItem branch on that same value to build and fill matching holders. Artwork loads through
 * the shared image loader with one cached set of display options.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.holder.AdViewHolder;
import com.lordavia.musictracker.adapter.holder.CommentViewHolder;
import com.lordavia.musictracker.adapter.holder.TrackDetailViewHolder;
import com.lordavia.musictracker.adapter.holder.TrackViewHolder;
import com.lordavia.musictracker.adapter.holder.UserViewHolder;
import com.lordavia.musictracker.bean.PositionHolder;
import com.lordavia.musictracker.util.FormatUtils;
import com.lordavia.musictracker.util.UiUtils;
import com.lordavia.soundcloudapi.bean.Chart;
import com.lordavia.soundcloudapi.bean.Comment;
import com.lordavia.soundcloudapi.bean.Playlist;
import com.lordavia.soundcloudapi.bean.Track;
import com.lordavia.soundcloudapi.bean.User;
import com.lordavia.soundcloudapi.http.SoundCloudClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MixedListAdapter extends BaseListAdapter2 {

	private DisplayImageOptions imageOptions;


	/**
	 * Each value is also the index into getLayoutIds, so the constant order and the layout array
	 * order must stay matched.
	 */
	public static enum ViewType {
		TRACK(0),
		PLAYLIST(1),
		USER(2),
		USER_LIGHT(3),
		COMMENT(4),
		COMMENT_LIGHT(5),
		PLAYLIST_LIGHT(6),
        VIEW_TYPE_NATIVE_AD(7);

		private int value = 0;

		private ViewType(int value) {
			this.value = value;
		}

		/**
		 * Unknown values fall back to TRACK.
		 */
		public static ViewType getTypeOf(int value) {
			switch (value) {
				case 0:
					return TRACK;
				case 1:
					return PLAYLIST;
				case 2:
					return USER;
				case 3:
					return USER_LIGHT;
				case 4:
					return COMMENT;
				case 5:
					return COMMENT_LIGHT;
				case 6:
					return PLAYLIST_LIGHT;
                case 7:
                    return VIEW_TYPE_NATIVE_AD;
				default:
					return TRACK;
			}
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Fixed at construction; every non-ad data row uses this type.
	 */
	private ViewType rowType;

	public MixedListAdapter(Context context, ViewType rowType) {
		super(context);
		this.rowType = rowType;
	}

	@Override
	public int[] getLayoutIds() {
		return new int[]{
				R.layout.item_track,
				R.layout.item_cloud_playlist,
				R.layout.item_user,
				R.layout.item_user_light,
				R.layout.item_comment,
				R.layout.item_comment_light,
				R.layout.item_cloud_playlist_light,
                R.layout.item_native_ad
		};
	}


	@Override
	public BaseViewHolder newViewHolder(View itemView, int viewType) {
		if (viewType == -2) {
			return new LoadFooterAdapter.FooterViewHolder(itemView);
		} else if (viewType == ViewType.VIEW_TYPE_NATIVE_AD.getValue()) {
            return new AdViewHolder(itemView);
        } else if (viewType == ViewType.TRACK.getValue()) {
			return new TrackDetailViewHolder(itemView);
		} else if (viewType == ViewType.PLAYLIST.getValue() || viewType == ViewType.PLAYLIST_LIGHT.getValue()) {
			return new TrackViewHolder(itemView);
		} else if (viewType == ViewType.USER_LIGHT.getValue() || viewType == ViewType.USER.getValue()) {
			return new UserViewHolder(itemView);
		} else if (viewType == ViewType.COMMENT.getValue() || viewType == ViewType.COMMENT_LIGHT.getValue()) {
			return new CommentViewHolder(itemView);
		} else {
			return new TrackDetailViewHolder(itemView);
		}
	}

	@Override
	public int getViewType(int position) {
        // A PositionHolder item marks an ad slot; all other items take the row type set in the
        // constructor.
        Object item = getItem(position);
        if (item instanceof PositionHolder) {
            return ViewType.VIEW_TYPE_NATIVE_AD.getValue();
        } else {
            return rowType.getValue();
        }
	}

	@Override
	public void onBindItem(BaseViewHolder holder, int position) {
		int type = getItemViewType(position);
		if (type == -2) {
			bindFooter((LoadFooterAdapter.FooterViewHolder) holder, position);
		} else if (type == ViewType.VIEW_TYPE_NATIVE_AD.getValue()) {
            bindAdViewHolder(holder,position);
        } else if (type == ViewType.TRACK.getValue()) {
			bindTrack((TrackDetailViewHolder) holder, position);
		} else if (type == ViewType.PLAYLIST.getValue() || type == ViewType.PLAYLIST_LIGHT.getValue()) {
			bindPlaylist((TrackViewHolder) holder, position);
		} else if (type == ViewType.USER_LIGHT.getValue() || type == ViewType.USER.getValue()) {
			bindUser((UserViewHolder) holder, position);
		} else if (type == ViewType.COMMENT.getValue() || type == ViewType.COMMENT_LIGHT.getValue()) {
			bindComment((CommentViewHolder) holder, position);
		}
	}

	private void bindFooter(LoadFooterAdapter.FooterViewHolder holder, int position) {
		// Stopping before spinning restarts the wheel each time the footer is bound.
		holder.progressWheel.stopSpinning();
		holder.progressWheel.spin();
	}

	private void bindComment(CommentViewHolder holder, int position) {
		// Loads the avatar at the large artwork size and reformats the creation date from
		// yyyy/MM/dd HH:mm:ss Z to yyyy-MM-dd.
		Comment comment = (Comment) getItem(position);
		ImageLoader.getInstance().displayImage(SoundCloudClient.getInstance().resizeArtwork(comment.getImageUrl(), "large"), holder.avatarImage, getDefaultImageOptions());
		holder.usernameText.setText(comment.user.username);
		holder.commentText.setText(comment.body);
		holder.dateText.setText(FormatUtils.reformatDate(comment.created_at, "yyyy/MM/dd HH:mm:ss Z", "yyyy-MM-dd"));
	}

	private void bindPlaylist(TrackViewHolder holder, int position) {
		Playlist playlist = (Playlist) getItem(position);
		ImageLoader.getInstance().displayImage(SoundCloudClient.getInstance().resizeArtwork(playlist.getImageUrl(), "large"), holder.trackImage, getDefaultImageOptions());
		holder.titleText.setText(playlist.title);
		holder.usernameText.setText(playlist.user.username);
		holder.trackCountText.setText(FormatUtils.formatNumber(playlist.track_count));
	}

	private void bindTrack(TrackDetailViewHolder holder, int position) {

		// TRACK rows may hold either a Chart, whose fields come from its nested track, or a plain
		// Track; any other item leaves the text fields unchanged.
		Object o = getItem(position);
		if(o instanceof Chart){
			Chart chart = (Chart)o;
			ImageLoader.getInstance().displayImage(SoundCloudClient.getInstance().resizeArtwork(chart.getTrack().getImageUrl(), "large"), holder.trackImage, getDefaultImageOptions());
			holder.titleText.setText(chart.getTrack().getTitle());
			holder.usernameText.setText(chart.getTrack().getUser().getUsername());
			holder.playCountText.setText(FormatUtils.formatNumber(chart.getTrack().getPlayback_count()));
		}else if(o instanceof Track){
			Track track = (Track)o;
			ImageLoader.getInstance().displayImage(SoundCloudClient.getInstance().resizeArtwork(track.getImageUrl(), "large"), holder.trackImage, getDefaultImageOptions());
			holder.titleText.setText(track.title);
			holder.usernameText.setText(track.user.username);
			holder.playCountText.setText(FormatUtils.formatNumber(track.playback_count));
		}

		// The more button forwards to the view-click listener, if one is set, passing only the
		// clicked view and not the row position.
		holder.moreImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onViewClick(v);
			}
		});



	}

	private void bindUser(UserViewHolder holder, int position) {
		User user = (User) getItem(position);
		ImageLoader.getInstance().displayImage(SoundCloudClient.getInstance().resizeArtwork(user.getImageUrl(), "large"), holder.avatarImage, getDefaultImageOptions());
		holder.usernameText.setText(user.username);
	}

	private DisplayImageOptions getDefaultImageOptions() {
		// Built on first use and reused for all rows.
		if (imageOptions == null) {
			imageOptions = UiUtils.createImageOptions(R.drawable.ic_default_art);
		}
		return imageOptions;
	}

}
