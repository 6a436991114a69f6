package com.lordavia.musictracker.component;

import android.content.Intent;
import android.net.Uri;

/**
 * Shows the tweet web-intent URL from the "SHARE_URL" extra and opens it.
 */
public class TwitterShareActivity extends FacebookShareActivity {

    @Override
    protected String getShareText() {
        return getIntent().getStringExtra("SHARE_URL");
    }

    @Override
    protected Intent createShareIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(getShareText()));
    }
}
