/*
 * Feeds a ListView with media browser items and marks the one currently playing. The host context
 * must be a FragmentActivity, whose support media controller supplies the playing media id that
 * each item is compared against. Each row shows a title and subtitle, an online icon when the
 * item's source is not local, a playing icon and accent color on the matching row, and a divider
 * on every row but the last. When selection is off, online rows are disabled and dimmed.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Sound;

public class PlayingListAdapter extends BaseListAdapter<MediaBrowserCompat.MediaItem> {
    private boolean selectable = false;
    /**
     * Colors and icons are loaded once in the constructor and shared by every row.
     */
    int playingColor = 0;
    int normalColor = 0;
    Drawable playingIcon = null;
    Drawable onlineIcon = null;

    public PlayingListAdapter(Context context) {
        super(context);
        playingColor = ContextCompat.getColor(context, R.color.colorPrimary);
        normalColor = ContextCompat.getColor(context, android.R.color.black);
        playingIcon = ContextCompat.getDrawable(context, R.drawable.ic_playing);
        onlineIcon = ContextCompat.getDrawable(context, R.drawable.ic_online);
        // setCompoundDrawables draws with the drawable's bounds, so the bounds are set here once
        // to the intrinsic size.
        playingIcon.setBounds(0, 0, playingIcon.getIntrinsicWidth(), playingIcon.getIntrinsicHeight());
        onlineIcon.setBounds(0, 0, onlineIcon.getIntrinsicWidth(), onlineIcon.getIntrinsicHeight());

    }

    private Context getContext() {
        return context;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public int getPlayingPosition() {
        // The context must be a FragmentActivity; the cast throws otherwise.
        FragmentActivity activity = (FragmentActivity) getContext();
        MediaControllerCompat controller = activity.getSupportMediaController();
        if (controller != null && controller.getMetadata() != null) {
            String mediaId = controller.getMetadata().getDescription().getMediaId();
            if (!TextUtils.isEmpty(mediaId)) {
                int pos = 0;
                for (MediaBrowserCompat.MediaItem item : getItems()) {
                    // Matches when the item id contains the playing id as a substring, unlike
                    // getView, which needs an exact match. The first hit in list order wins, and
                    // -1 means no match.
                    if (item.getMediaId().contains(mediaId)) {
                        return pos;
                    }
                    pos++;
                }
            }
        }
        return -1;
    }

    /**
     * Reset to -1 for each row in getView and set to that row's position only when it is the
     * playing item.
     */
    private int playingPosition = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayingViewHolder holder = null;
        // Reuses the recycled row's holder from its tag instead of looking the views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_playing_item, parent, false);
            holder = new PlayingViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PlayingViewHolder) convertView.getTag();
        }

        playingPosition = -1;
        MediaBrowserCompat.MediaItem mediaItem = getItem(position);
        MediaDescriptionCompat sound = mediaItem.getDescription();

        String songId = mediaItem.getMediaId();
        // Only playable items are compared with the controller's current media id.
        if (mediaItem.isPlayable()) {
            FragmentActivity activity = (FragmentActivity) getContext();
            MediaControllerCompat controller = activity.getSupportMediaController();
            if (controller != null && controller.getMetadata() != null) {
                String mediaId = controller.getMetadata().getDescription().getMediaId();
                if (mediaId != null && mediaId.equals(songId)) {
                    playingPosition = position;
                }
            }
        }
        holder.titleView.setText(sound.getTitle());
        holder.usernameView.setText(sound.getSubtitle());
        boolean isOnline = Sound.sourceFromId(songId) != Sound.SoundSource.Local;
        Drawable leftDrawable = isOnline ? onlineIcon : null;
        holder.usernameView.setCompoundDrawables(leftDrawable,null,null,null);
        // On API 17 and later the relative variant is also applied, so the icon sits at the start
        // edge in right-to-left layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            holder.usernameView.setCompoundDrawablesRelative(leftDrawable,null,null,null);
        }
        if (playingPosition == position) {
            holder.titleView.setTextColor(playingColor);
            holder.titleView.setCompoundDrawables(null,null,playingIcon,null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                holder.titleView.setCompoundDrawablesRelative(null,null,playingIcon,null);
            }
        } else {
            holder.titleView.setTextColor(normalColor);
            holder.titleView.setCompoundDrawables(null,null,null,null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                holder.titleView.setCompoundDrawablesRelative(null,null,null,null);
            }
        }
        // Hides the divider on the last row only.
        holder.line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // Unless selection is on, online rows are disabled and shown at 70% opacity; local rows
        // are always enabled.
        if (!selectable && isOnline) {
            convertView.setEnabled(false);
            convertView.setAlpha(0.7f);
        } else {
            convertView.setEnabled(true);
            convertView.setAlpha(1f);
        }
        return convertView;
    }
}
