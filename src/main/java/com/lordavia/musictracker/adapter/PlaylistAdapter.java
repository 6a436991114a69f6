/*
 * Lists playlists together with their section rows in a selectable list. A row whose playlist has
 * no ID is a section row of view type 1; any other row is a playlist of view type 0. Binding a
 * playlist row fills the title, sound count, divider and artwork, and shows or hides controls by
 * edit mode. Clicks on its buttons, and on a section row's button, go to the shared listener from
 * the base adapter.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.holder.TodoViewHolder;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PlaylistAdapter extends SelectableListAdapter {
    private DisplayImageOptions imageOptions;

    public PlaylistAdapter(Context context) {
        super(context);
    }

    private DisplayImageOptions getDisplayOptions() {
        // Options are built once on first use and reused for every later artwork load.
        if (imageOptions == null) {
            imageOptions = UiUtils.createImageOptions(R.drawable.ic_default_art);
        }
        return imageOptions;
    }

    @Override
    public BaseViewHolder newViewHolder(View v, int viewType) {
        if (viewType == 0)
            return new PlaylistViewHolder(v);
        else
            return new TodoViewHolder(v);
    }

    @Override
    public int getViewType(int position) {
        MyPlaylist p = (MyPlaylist)getItem(position);
        return p.getId() == null ? 1 : 0;
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            TodoViewHolder sectionHolder = (TodoViewHolder) holder;
            // A section row at position 0 is titled as the default playlists and has no button; a
            // section row anywhere else is the user's playlists heading, with a button to create a
            // new one.
            if (position == 0) {
                sectionHolder.titleText.setText(R.string.default_playlist);
                sectionHolder.todoView.setVisibility(View.GONE);
            } else {
                sectionHolder.titleText.setText(R.string.my_playlist);
                sectionHolder.todoView.setVisibility(View.VISIBLE);
                ((Button) sectionHolder.todoView).setText(R.string.my_playlist_new);
                sectionHolder.todoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the click happens, so one set after binding
                        // still receives it.
                        if (listener != null) {
                            listener.onViewClick(v);
                        }
                    }
                });
            }
        } else {
            MyPlaylist playlist = (MyPlaylist) getItem(position);
            PlaylistViewHolder playlistHolder = (PlaylistViewHolder) holder;
            playlistHolder.titleView.setText(playlist.getTitle());

            // A zero or negative sound count shows no number. INVISIBLE, rather than GONE, keeps
            // the row layout the same width.
            String text = playlist.getSoundCount() > 0 ? Integer.toString(playlist.getSoundCount()) : "";
            playlistHolder.playCountView.setText(text);
            playlistHolder.playCountView.setVisibility(playlist.getSoundCount() > 0 && !isEditMode() ? View.VISIBLE : View.INVISIBLE);
            // Only the row at the last position, getItemCount() - 1, hides its divider.
            playlistHolder.dividerView.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.INVISIBLE);
            // Both buttons share one handler; the listener receives the clicked view and must tell
            // the two apart from it.
            View.OnClickListener buttonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v);
                    }
                }
            };
            playlistHolder.menuButton.setOnClickListener(buttonListener);
            playlistHolder.playAllButton.setOnClickListener(buttonListener);
            // The menu and play-all are hidden in edit mode and for MPD playlists.
            int visibility = !isEditMode() && !playlist.isMpdPlaylist() ? View.VISIBLE : View.GONE;
            playlistHolder.menuButton.setVisibility(visibility);
            playlistHolder.playAllButton.setVisibility(visibility);
            if (!TextUtils.isEmpty(playlist.getArtwork())) {
                ImageLoader.getInstance().displayImage(playlist.getArtwork(), playlistHolder.imageView, getDisplayOptions());
            } else {
                // Cancelling first stops a load started while this recycled view showed another
                // row from later replacing the default art.
                ImageLoader.getInstance().cancelDisplayTask(playlistHolder.imageView);
                playlistHolder.imageView.setImageResource(R.drawable.ic_default_art);
            }
        }
    }

    @Override
    protected String getKey(Object item) {
        // Section rows have no ID, so their key is null.
        return ((MyPlaylist)item).getId();
    }

    @Override
    public int[] getLayoutIds() {
        // Index 0 is the playlist row and index 1 the section row, in the same order as the values
        // getViewType returns.
        return new int[] {R.layout.item_playlist, R.layout.item_recommend_query_section};
    }


    /**
     * Holds the views of one playlist row, found once when the holder is created; titleParent is
     * the view that directly contains the title.
     */
    public class PlaylistViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView playCountView;
        View dividerView;
        View menuButton;
        View playAllButton;
        ImageView imageView;
        View titleParent;

        public PlaylistViewHolder(View v) {
            super(v);
            titleView = (TextView) findViewById(R.id.title_tv);
            playCountView = (TextView) findViewById(R.id.play_count_tv);
            dividerView = findViewById(R.id.line1);
            imageView = (ImageView) findViewById(R.id.track_img);
            menuButton = findViewById(R.id.menu_button);
            playAllButton = findViewById(R.id.btn_play_all);
            titleParent = (View) titleView.getParent();
        }
    }
}
