/*
 * The concrete user page built on UserTabsFragment. readArguments takes the id, name and image
 * from the arguments, and a serialized User takes priority when one is present. createPages builds
 * three UserContentFragment tabs, for tracks, playlists and followers. showHeader sets the
 * action-bar title and loads the avatar into the collapsing image. When neither a User nor an
 * image URL came in, initViews fetches the user over the network, and onNext refills the fields
 * and redraws the header.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.SchedulerUtils;
import com.lordavia.musictracker.util.UiUtils;
import com.lordavia.soundcloudapi.bean.User;
import com.lordavia.soundcloudapi.http.SoundCloudClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 用户详情页，展示用户的单曲、播放列表和关注
 */
public class UserDetailFragment extends UserTabsFragment {

    private User user;

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new UserDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 从网络加载用户信息
     */
    private void loadUser() {
        // Without an id no request is made and the header keeps the argument values.
        if(TextUtils.isEmpty(userId)){
            return;
        }
        // Cancels any earlier request this fragment holds before starting a new one.
        subscriptions.clear();
        subscriptions.add(SoundCloudClient.getInstance().getSoundCloudService()
                .getUser(userId)
                .compose(SchedulerUtils.<User>getSchedulersTransformer())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the header keeps whatever the arguments
                        // supplied.
                        LogUtils.logDebug("HttpLog", "error= " + e.getMessage());
                    }

                    @Override
                    public void onNext(User result) {
                        if (result != null) {
                            user = result;
                            userName = result.username;
                            imageUrl = result.getImageUrl();
                            permalinkUrl = result.permalink_url;
                            showHeader();
                        }
                    }
                })
        );
    }

    @Override
    protected void showHeader() {
        //设置左边标题
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(userName);

        //展示头像图片
        if (!TextUtils.isEmpty(imageUrl)) {
            DisplayImageOptions imageOptions = UiUtils.createImageOptions(R.drawable.ic_default_cover);
            // Asks resizeArtwork for the "t500x500" size of the image URL and shows it with the
            // default cover as placeholder.
            ImageLoader.getInstance().displayImage(SoundCloudClient.getInstance().resizeArtwork(imageUrl, "t500x500"), collapsingImage, imageOptions);
        }
    }

    @Override
    @Nullable
    protected void initViews(Bundle bundle) {
        // super.initViews has already run readArguments, built the tabs and drawn the header, so
        // this check sees the argument values.
        super.initViews(bundle);
        //没有用户信息时从网络加载
        if(user==null&&imageUrl==null){
            loadUser();
        }
    }

    @Override
    protected void createPages() {
        List<Fragment> pages = new ArrayList<>();
        // Only the track tab passes true for the third flag.
        pages.add(UserContentFragment.newInstance(userId, UserContentFragment.ContentType.TRACK, true));
        pages.add(UserContentFragment.newInstance(userId, UserContentFragment.ContentType.PLAYLIST, false));
        pages.add(UserContentFragment.newInstance(userId, UserContentFragment.ContentType.FOLLOWER, false));
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), pages) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are chosen by position, and any position of 2 or more gets the follower
                // title.
                return position == 0 ? getString(R.string.track) : position == 1 ? getString(R.string.playlist) : getString(R.string.follower);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With 3 pages the limit is 2, so all three tab fragments are kept alive and can be
        // created while hidden. This is why UserContentFragment defers loads until it is visible.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
    }

    @Override
    protected void readArguments() {
        Bundle bundle = getArguments();
        if(bundle!=null){
            userId = bundle.getString("user_id");
            userName = bundle.getString("user_name");
            imageUrl = bundle.getString("user_image");
            // A serialized User overrides the separate id, name and image extras, and it is also
            // the only source of permalinkUrl here.
            if(bundle.containsKey("user")){
                user = (User) bundle.getSerializable("user");
                if(user!=null){
                    permalinkUrl = user.permalink_url;
                    userId = user.id;
                    userName = user.username;
                    imageUrl = user.getImageUrl();
                }
            }
        }
    }

    @Override
    protected boolean shouldAddStatusBarPadding() {
        return false;
    }
}
