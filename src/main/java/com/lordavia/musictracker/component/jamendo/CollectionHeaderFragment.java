/*
 * Shows a collection header (title, owner name, avatar and blurred cover) and embeds a track list
 * for the same id below it. bindHeader fills the fields from the arguments. initViews then starts
 * a background owner lookup and adds a TrackListFragment for profileId and idType into
 * sub_container. When the lookup returns an Artist, onArtistLoaded replaces the owner fields and
 * reruns initData, which refreshes the title, name, avatar and cover. The avatar click opens the
 * artist page with whatever userId holds at that moment.
 */
package com.lordavia.musictracker.component.jamendo;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.lordavia.jamendoapi.bean.ApiData;
import com.lordavia.jamendoapi.bean.Artist;
import com.lordavia.jamendoapi.bean.User;
import com.lordavia.jamendoapi.api.JamendoException;
import com.lordavia.jamendoapi.api.JamendoService;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.component.fragment.PlaylistBaseFragment;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.BlurUtils;
import com.lordavia.musictracker.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class CollectionHeaderFragment extends PlaylistBaseFragment {
    /**
     * Selects the owner lookup in loadArtist and is passed on to the embedded track list:
     * "playlist" or "album".
     */
    private String idType;
    /**
     * Starts as the "user_id" argument; after a successful lookup it holds the returned artist or
     * user id, which onAvatarClick sends on.
     */
    private String userId;
    protected String userType;
    /**
     * Avatar image from the lookup, forwarded as "user_image" when the avatar is clicked; stays
     * null until a lookup succeeds.
     */
    private String artistImage;
    
    /**
     * A null bundle leaves the fragment without arguments, so bindHeader sets none of the fields.
     */
    public static final Fragment newInstance(Bundle extras) {
        Fragment fragment = new CollectionHeaderFragment();
        
        if (extras != null) {
            fragment.setArguments(extras);
        }
        
        return fragment;
    }
    
    /**
     * The network call runs off the main thread, and the result is handled on the main thread in
     * onPostExecute.
     */
    private void loadArtistInfo() {
        AsyncTaskUtils.execute(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadArtist(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onArtistLoaded((Artist) result);
            }
        });
    }
    
    /**
     * Runs on the background thread. For "playlist" the owner is looked up as a user and copied
     * into a new Artist (image, name, id). For "album" the first artist result is used directly.
     * Any other idType, an unsuccessful or empty response, or a JamendoException gives null.
     * Example: userId "42" sends the filter "id=42".
     */
    protected Artist loadArtist(Object... params) {
        Artist artist = null;
        try {
            if ("playlist".equals(idType)) {
                ApiData<User> apiData = JamendoService.getInstance().getUser(
                        "id=" + userId);
                if (apiData != null && apiData.isSuccess() && apiData.getResults().size() > 0) {
                    User user = apiData.getResults().get(0);
                    artist = new Artist();
                    artist.setImage(user.getImage());
                    artist.setName(user.getName());
                    artist.setId(user.getId());
                }
            } else if ("album".equals(idType)) {
                ApiData<Artist> apiData = JamendoService.getInstance().getArtist(
                        "id=" + userId);
                if (apiData != null && apiData.isSuccess() && apiData.getResults().size() > 0) {
                    artist = apiData.getResults().get(0);
                }
            }
        } catch (JamendoException e) {}
        
        return artist;
    }
    
    /**
     * A null artist (failed or empty lookup) leaves the header as bindHeader set it. Otherwise the
     * avatar and name come from the artist, and initData redraws the whole header.
     */
    protected void onArtistLoaded(Artist artist) {
        if (artist != null) {
            profileAvatarUrl = artist.getImage();
            userId = artist.getId();
            profileUserName = artist.getName();
            artistImage = artist.getImage();
            initData();
        }
    }
    
    @Override
    protected void showCover() {
        // The header background is profileCoverUrl blurred with radius 10. If blurring throws or
        // returns null, the plain image is shown.
        if (!TextUtils.isEmpty(profileCoverUrl)) {
            DisplayImageOptions imageOptions = UiUtils.createImageOptions(R.drawable.ic_default_cover);
            ImageLoader.getInstance().loadImage(profileCoverUrl, imageOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            Bitmap coverBitmap = null;
                            try {
                                coverBitmap = BlurUtils.blur(getContext(), loadedImage, 10);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            Bitmap displayBitmap = (coverBitmap != null) ? coverBitmap
                                    : loadedImage;
                            collapsingImage.setImageBitmap(displayBitmap);
                        }
                    });
        }
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The lookup is started before the child list is added; the two run independently.
        loadArtistInfo();

        // The list uses the same idType, so its fetchPage picks the album or playlist endpoint to
        // match.
        getChildFragmentManager().beginTransaction().add(R.id.sub_container,
                TrackListFragment.newIdInstance(profileId, idType)).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cloud_list_collapse;
    }

    @Override
    protected void bindHeader() {
        // Without arguments every header field stays null; showCover and showAvatar then skip
        // loading because the URLs are empty.
        if (getArguments() != null) {
            idType = getArguments().getString("id_type");
            profileCoverUrl = getArguments().getString("playlist_image");
            profileTitle = getArguments().getString("playlist_title");
            profileId = getArguments().getString("playlist_id");
            userId = getArguments().getString("user_id");
            profileUserName = getArguments().getString("user_name");
            userType = getArguments().getString("user_type");
        }
    }
    
    @Override
    protected void onAvatarClick() {
        // The destination tag joins "artist_" and the id, e.g. userId "42" gives "artist_42". The
        // bundle keys match the ones TrackArtistFragment sends for the same screen.
        if (getActivityCallback() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("id_type", "artist");
            bundle.putString("user_id", userId);
            bundle.putString("user_name", profileUserName);
            bundle.putString("user_image", artistImage);

            getActivityCallback().showJamendoArtistDetail(
                    "artist_" + userId, bundle);
        }
    }

    @Override
    protected void initData() {
        // The title is set only when both an action bar and a toolbar are present. The name,
        // avatar and cover are updated either way.
        if (getSupportActionBar() != null && hasToolbar()) {
            getSupportActionBar().setTitle(profileTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        usernameText.setText(profileUserName);
        showAvatar();
        showCover();
    }

    @Override
    protected void showAvatar() {
        // With no avatar URL the previous image is left in place.
        if (!TextUtils.isEmpty(profileAvatarUrl)) {
            DisplayImageOptions imageOptions = UiUtils
                    .createImageOptions(R.drawable.ic_default_art);
            ImageLoader.getInstance().displayImage(profileAvatarUrl, avatarImage,
                    imageOptions);
        }
    }
}
