package com.lordavia.musictracker.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.musictracker.util.ShareUtils;

/**
 * Shows what ShareUtils was handed (text and link) and hands it on with ACTION_SEND; it stands
 * where the social network's share screen would be. The Google+ and Twitter screens reuse it.
 */
public class FacebookShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this);
        textView.setText(getShareText());
        layout.addView(textView);
        Button button = new Button(this);
        button.setText(android.R.string.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Intent.createChooser(createShareIntent(), null));
                finish();
            }
        });
        layout.addView(button);
        setContentView(layout);
    }

    protected String getShareText() {
        return ShareUtils.shareText + "\n" + ShareUtils.shareLink;
    }

    protected Intent createShareIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getShareText());
    }
}
