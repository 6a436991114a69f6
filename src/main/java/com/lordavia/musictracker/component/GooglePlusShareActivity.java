package com.lordavia.musictracker.component;

/**
 * The Google+ share screen: the same plain screen as FacebookShareActivity.
 */
public class GooglePlusShareActivity extends FacebookShareActivity {
}
