/*
 * Launches a share through Facebook, Twitter or Google+ screens and logs each attempt as an
 * analytics event. share first stores the text and link in static fields, then dispatches on a
 * numeric type. The Facebook and Google+ paths start their screens with no extras. The Twitter
 * path builds the message here and tries the installed Twitter app first, then an in-app web
 * screen, then the browser.
 */
package com.lordavia.musictracker.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.analytics.google.GoogleAnalyticsTracker;
import com.lordavia.musictracker.component.FacebookShareActivity;
import com.lordavia.musictracker.component.GooglePlusShareActivity;
import com.lordavia.musictracker.component.TwitterShareActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ShareUtils {


    /**
     * Overwritten by every share call, including one with an unknown type; being static, they hold
     * only the latest values.
     */
    public static String shareText;
    public static String shareLink;

    /**
     * 构建分享文字，包含文字和相关网址
     */
    public static String buildShareText(Context context, boolean withLink) {
        StringBuffer sb = new StringBuffer();
        // With text and link, the result is share_start followed by the text, a newline,
        // share_content, a newline, the store URL and a final newline; with no text and no link it
        // is an empty string.
        if (shareText != null) {
            sb.append(context.getString(R.string.share_start)).append(shareText).append("\n");
        }

        if (withLink) {
            sb.append(context.getString(R.string.share_content)).append("\n" + FormatUtils.getAppStoreUrl(context)).append("\n");
        }

        return sb.toString();
    }

    /**
     * URL编码
     */
    public static String urlEncode(String url) {
        try {
            // UTF-8 is always supported, so the catch is not expected to run; encoding is
            // form-style, turning spaces into '+' and '&' into %26.
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + url);
        }
    }

    private static void shareToFacebook(Context context) {
        Intent facebookIntent = new Intent(context, FacebookShareActivity.class);
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(facebookIntent);
        trackShareEvent("通过Facebook分享", context);
    }


    public static void share(Context context, int type, String shareText, String shareLink) {
        ShareUtils.shareText = shareText;
        ShareUtils.shareLink = shareLink;
        // Only 3, 4 and 5 launch anything; any other value just updates the static fields.
        switch (type) {
            case 3://facebook
                shareToFacebook(context);
                break;
            case 4://twitter
                shareToTwitter(context);
                break;
            case 5://GooglePlus
                shareToGooglePlus(context);
                break;
        }
    }

    private static void trackShareEvent(String action, Context context) {
        new GoogleAnalyticsTracker(context).trackEvent("分享", "分享",action);
    }

    private static void shareToGooglePlus(Context context) {
        Intent googlePlusIntent = new Intent(context, GooglePlusShareActivity.class);
        googlePlusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(googlePlusIntent);
        trackShareEvent("通过google+分享", context);
    }

    private static void shareToTwitter(Context context) {
        String tweetText = null;

        tweetText = ShareUtils.buildShareText(context, true);

        // Retrieve the "Resolve Info" objects for all the applications that
        // can receive the intent being built, to find a twitter app among them.
        boolean twitterInstalled = false;

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(
                    shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfo) {
                // Package names are lowercased before comparison, and the first match becomes the
                // explicit target, so no chooser appears.
                if (resolveInfo.activityInfo.packageName.toLowerCase().equals("com.twitter.android")) {
                    shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    twitterInstalled = true;
                    break;
                }
            }

            if (twitterInstalled) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, tweetText);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
            } else {
                // Without the app, the link travels in the url query parameter instead of the
                // text, so the text is rebuilt without the link and share_content is appended at
                // the end.
                tweetText = ShareUtils.buildShareText(context, false);
                tweetText = tweetText + context.getString(R.string.share_content);
                String tweetUrl = String.format("https://twitter.com/intent/tweet?url=%s&text=%s",
                        ShareUtils.urlEncode(FormatUtils.getAppStoreUrl(context)), ShareUtils.urlEncode(tweetText));

                Intent tweetIntent = new Intent(context, TwitterShareActivity.class);
                tweetIntent.putExtra("SHARE_URL", tweetUrl);

                // An Activity context can start the screen in its own task; any other context
                // needs NEW_TASK.
                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).startActivity(tweetIntent);
                } else {
                    tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(tweetIntent);
                }
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // tweetText here holds the text with the link if launching the Twitter app failed, or
            // the text without it if the in-app screen could not be found.
            String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", ShareUtils.urlEncode(tweetText));
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        // Logged after whichever route ran, as long as no other exception escapes.
        trackShareEvent("通过Twitter分享", context);
    }
}
