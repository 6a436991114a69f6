/*
 * Fills one list with Jamendo Artist rows in UserViewHolder and native-ad rows for PositionHolder
 * items, loading each artist image with shared display options.
 */
package com.lordavia.musictracker.component.jamendo;

import android.content.Context;
import android.view.View;

import com.lordavia.jamendoapi.bean.Artist;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseListAdapter2;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.holder.AdViewHolder;
import com.lordavia.musictracker.adapter.holder.UserViewHolder;
import com.lordavia.musictracker.bean.PositionHolder;
import com.lordavia.musictracker.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ArtistAdapter extends BaseListAdapter2 {

    private DisplayImageOptions imageOptions;

    public ArtistAdapter(Context context) {
        super(context);
    }

    /**
     * Built on first use and reused for every row, with the default art shown while loading or on
     * failure.
     */
    private DisplayImageOptions getImageOptions() {
        if (imageOptions == null) {
            imageOptions = UiUtils.createImageOptions(R.drawable.ic_default_art);
        }
        return imageOptions;
    }

    @Override
    public BaseViewHolder newViewHolder(View view, int viewType) {
        // View type 1 marks an ad slot; every other type gets a UserViewHolder.
        return viewType == 1 ? new AdViewHolder(view) : new UserViewHolder(view);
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
            // Unlike the ad branch, the item is cast to Artist with no null check, so every non-ad
            // item must be an Artist.
            Artist artist = (Artist) getItem(position);
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.usernameText.setText(artist.getName());
            // The avatar loads asynchronously with the shared options.
            ImageLoader.getInstance().displayImage(artist.getImage(), userViewHolder.avatarImage, getImageOptions());
            userViewHolder.usernameText.setText(artist.getName());
        }
    }

    @Override
    public int[] getLayoutIds() {
        // Listed user row first and ad second, the same order as view types 0 and 1.
        return new int[]{R.layout.item_user, R.layout.item_native_ad};
    }
}
