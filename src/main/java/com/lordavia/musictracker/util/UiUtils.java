/*
 * Small UI helpers: image-loader display options with an optional placeholder, focusing an
 * EditText and opening its soft keyboard, and opening a URL through a view intent.
 */
package com.lordavia.musictracker.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UiUtils {

    /**
     * 创建ImageLoaderOptions
     * @param placeholderImage 显示的占位图
     */
    public static DisplayImageOptions createImageOptions(int placeholderImage) {
        // setup up universal image loader
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        // 0 is never a valid resource ID, so it means no placeholder; otherwise the same image is
        // shown for an empty URI, while loading and on failure.
        if (placeholderImage != 0) {
            optionsBuilder.showImageForEmptyUri(placeholderImage).showImageOnLoading(placeholderImage).showImageOnFail(placeholderImage);
        }

        return optionsBuilder.build();
    }

    /**
     * 使EditText获取焦点，并显示键盘
     */
    public static void focusAndShowKeyboard(final Context context, final EditText editText) {
        if (context != null) {
            editText.requestFocus();
            // The keyboard is requested 200 ms later through the view's message queue, giving the
            // focus change time to be handled first; a null context skips both focus and keyboard.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editText != null) {
                        InputMethodManager manager = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(editText, 0);
                    }
                }
            }, 200);
        }
    }

    /**
     * 以 Intent 的方式打开 Url
     * @param url 需要打开的 Url
     */
    public static void openUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            // No FLAG_ACTIVITY_NEW_TASK is set, so context is expected to be an Activity; an empty
            // or null url does nothing, and a URL that no app handles lets
            // ActivityNotFoundException propagate.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

}
