/*
 * Drives the get-more page and the exit dialog of the activity that AppScreen sets up, with each
 * click followed by a looper idle so its effects land before the checks. The exit dialog first
 * offers a rating. Before rating, sure opens the store and cancel exits. After rating, the prompt
 * is gone, sure exits and cancel stays.
 */
package com.lordavia.musictracker.component.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.host.AppScreen;
import com.lordavia.musictracker.util.FormatUtils;
import com.lordavia.musictracker.util.RateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.FrameworkMediaController.class)
public class GetMoreAndExitJobsTest extends AppScreen {
    private void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted() {
        // Takes the next intent the app started, removing it, and returns null when none is left.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** Back on the home screen shows the exit dialog; returns its view. */
    private View backToExitDialog() {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The exit dialog is a framework DialogFragment, so it is found through getFragmentManager
        // rather than the support manager.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("ExitDialogFragment")).getView();
    }

    @Test
    public void getMoreSearchesThePublisherInTheStoreAndSharesTheApp() {
        click(activity.getWindow().getDecorView(), R.id.btn_more);
        View page = activity.getSupportFragmentManager().findFragmentByTag("GetMoreFragment").getView();

        // The store intent must search by the publisher's name.
        click(page, R.id.btn_get_more_app);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:Example Studio", store.getDataString());

        // Share opens ShareDialogFragment in the support manager, unlike the exit dialog.
        click(page, R.id.btn_share);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") instanceof ShareDialogFragment);
    }

    @Test
    public void exitDialogOffersRatingUntilRatedThenExitOrCancel() {
        View dialog = backToExitDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rate_prompt_layout).getVisibility());
        click(dialog, R.id.btn_sure);
        // Rating opens the app's store address from FormatUtils, marks the app as rated and closes
        // the dialog.
        assertEquals(FormatUtils.getAppStoreUrl(activity), nextStarted().getDataString());
        assertTrue(RateHelper.isCommented(activity));
        assertNull(activity.getFragmentManager().findFragmentByTag("ExitDialogFragment"));

        dialog = backToExitDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.rate_prompt_layout).getVisibility());
        click(dialog, R.id.btn_cancel);
        assertFalse(activity.isFinishing());
        click(backToExitDialog(), R.id.btn_sure);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogExitsBeforeRating() {
        click(backToExitDialog(), R.id.btn_cancel);
        assertTrue(activity.isFinishing());
        // Exiting before rating starts no activity, so the store is not opened.
        assertNull(nextStarted());
    }
}
