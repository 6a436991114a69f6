/*
 * Base for screens with a collapsing header that shows a cover image, an avatar and a user name
 * above a list. initViews finds the header views, routes taps on the avatar and on the name to
 * onAvatarClick, then calls bindHeader before initData. onStart gives the user block a half-speed
 * parallax and fades it out as the app bar collapses.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;

public abstract class PlaylistBaseFragment extends BaseFragment {

    protected String profileId;
    protected String profileTitle;
    protected String profileCoverUrl;
    protected String profileAvatarUrl;
    protected String profileUserName;
    protected ImageView collapsingImage;
    protected ImageView avatarImage;
    protected TextView usernameText;
    protected View userView;

    /**
     * Fades quadratically: ratio 0.5 gives alpha 0.75, and a fully collapsed bar (ratio 1) gives
     * 0.
     */
    private void updateHeaderAlpha(float ratio) {
        float alpha = 1 - (ratio * ratio);
        userView.setAlpha(alpha);

    }
    protected abstract void showCover();

    protected abstract void onAvatarClick();

    protected abstract void initData();

    protected abstract void bindHeader();

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        collapsingImage = (ImageView) findView(R.id.collapsing_img);
        avatarImage = (ImageView) findView(R.id.avatar_img);
        usernameText = (TextView) findView(R.id.username_tv);
        userView = findView(R.id.user_view);
        userView.setVisibility(View.VISIBLE);
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick();
            }
        });
        usernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick();
            }
        });
        // bindHeader runs before initData, so the header is filled before the content load starts.
        bindHeader();
        initData();
    }

    protected abstract void showAvatar();

    @Override
    protected boolean shouldAddStatusBarPadding() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cloud_list_collapse;
    }

    @Override
    public void onStart() {
        super.onStart();

        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.app_bar_layout);
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) userView.getLayoutParams();
        // A multiplier of 0.5 moves the user block at half the scroll speed of the app bar.
        params.setParallaxMultiplier(0.5f);

        userView.setLayoutParams(params);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                int maxScroll = appBarLayout.getTotalScrollRange();
                // The offset is 0 when expanded and falls to minus the total scroll range when
                // collapsed, so its absolute value over the range runs from 0 to 1.
                float percentage = (float) Math.abs(offset) / (float) maxScroll;
                updateHeaderAlpha(percentage);
            }
        });
    }

}
