package com.lordavia.musictracker.component;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities (support 25: it carries get/setSupportMediaController).
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
}
