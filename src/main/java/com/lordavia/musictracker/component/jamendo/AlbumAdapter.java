/*
 * Fills one list with Jamendo Album rows and native-ad rows. Items that are PositionHolder
 * instances get view type 1 and an AdViewHolder; all others are cast to Album and shown with a
 * thumbnail, name and release-date line.
 */
package com.lordavia.musictracker.component.jamendo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.jamendoapi.bean.Album;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseListAdapter2;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.holder.AdViewHolder;
import com.lordavia.musictracker.bean.PositionHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 专辑
 */

public class AlbumAdapter extends BaseListAdapter2 {

    private int layoutMode = 0;

    public AlbumAdapter(Context context, int layoutMode) {
        super(context);
        this.layoutMode = layoutMode;
    }

    @Override
    public BaseViewHolder newViewHolder(View view, int viewType) {
        // View type 1 marks an ad slot; every other type is bound as an album row.
        return viewType == 1 ? new AdViewHolder(view) : new AlbumViewHolder(view);
    }

    @Override
    public int getViewType(int position) {
        return getItem(position) instanceof PositionHolder ? 1 : 0;
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            bindAdViewHolder(holder, position);
        } else {
            // A null item leaves the recycled row showing whatever it displayed before.
            Album album = (Album) getItem(position);
            if (album != null) {
                AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
                // The subtitle joins the localized release label and the raw release date with " :
                // ".
                albumViewHolder.subtitle.setText(context.getString(R.string.release_on) + " : " + album.getReleasedate());
                albumViewHolder.title.setText(album.getName());
                // The thumbnail loads asynchronously with Universal Image Loader's default display
                // options.
                ImageLoader.getInstance().displayImage(album.getImage(), albumViewHolder.thumbnail);
            }
        }
    }

    @Override
    public int[] getLayoutIds() {
        // Listed album first and ad second, the same order as view types 0 and 1 from getViewType.
        return new int[]{R.layout.item_jamendo_album, R.layout.item_native_ad};
    }

    /**
     * The subtitle is bound to the username_tv view, which in this row shows the release date.
     */
    private static final class AlbumViewHolder extends BaseViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView subtitle;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            title = (TextView) findViewById(R.id.title_tv);
            subtitle = (TextView) findViewById(R.id.username_tv);
        }
    }

}
