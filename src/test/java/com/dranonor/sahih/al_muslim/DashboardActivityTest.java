/*
 * Robolectric tests of the dashboard: the chapter list first from bundled chapters and later from
 * the store, opening a chapter behind an interstitial, the last-read button, the toolbar menu
 * sheet, the remove-ads dialog on a launch count, the purchased flag, and the rating prompt.
 * Activities are driven through ActivityController, and waitUntil runs the main looper until
 * results posted from the app's threads arrive. State passes between screens through
 * AppController's store, HadithSession and the preferences, and started activities are read from
 * the application shadow's queue.
 */
package com.dranonor.sahih.al_muslim;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.dranonor.sahih.al_muslim.activities.HadithDetailActivity;
import com.dranonor.sahih.al_muslim.activities.HadithListActivity;
import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys;
import com.dranonor.sahih.al_muslim.r.AppUtils;
import com.dranonor.sahih.al_muslim.session.HadithSession;
import com.kennyc.bottomsheet.BottomSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.dranonor.sahih.al_muslim.AppTestSupport.findText;
import static com.dranonor.sahih.al_muslim.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Builds the dashboard through create, start and resume, then waits until the list has an
     * adapter and at least one laid-out row, because the rows are filled off the main thread.
     */
    private static ActivityController<DashboardActivity> launch() throws InterruptedException {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return controller;
    }

    private static String rowText(DashboardActivity activity, int position, int viewId) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so only early
        // positions such as 0 and 1 are read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so successive calls step through
        // the started activities and give null when none remain.
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
    }

    private static boolean removeAdsDialogShown(DashboardActivity activity) {
        // The remove-ads dialog is a fragment found by its tag; a non-null result means it was
        // shown on this launch.
        return activity.getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_DIALOG") != null;
    }

    @Test
    public void firstLaunchListsBundledChaptersAndLaterLaunchesReadTheStore() throws Exception {
        DashboardActivity activity = launch().get();
        // With an empty store the first launch shows 8 bundled chapters and also writes all 8 to
        // the store.
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Book of Faith", rowText(activity, 0, R.id.tvChapterEn));
        assertEquals("كتاب الإيمان", rowText(activity, 0, R.id.tvChapterAr));
        assertEquals(8, AppController.getInstance().getRepository().getAllHomeObjects().size());

        // Marks "iman" downloaded straight in the store. The second launch must read the store,
        // since row 0 shows "Downloaded" while row 1 still shows "Tap to download".
        AppController.getInstance().getRepository().updateHome(AppController.getInstance().getRepository().getChapter("iman"));
        activity = launch().get();
        assertEquals("Downloaded", rowText(activity, 0, R.id.tvChapterStatus));
        assertEquals("Tap to download", rowText(activity, 1, R.id.tvChapterStatus));
    }

    @Test
    public void tappedChapterOpensAfterTheInterstitialAndShowsDownloadedOnReturn() throws Exception {
        // Points the app at a local server holding 75 hadiths of "iman".
        AppTestSupport.startServer();
        ActivityController<DashboardActivity> dashboard = launch();
        ((RecyclerView) dashboard.get().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(HadithListActivity.class.getName(), nextStarted().getComponent().getClassName());
        // One log line under the "InterstitialAd" tag shows the ad step ran before the chapter
        // opened.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals("iman", HadithSession.getHome().getChapterName());

        // The dashboard is paused and stopped as when another screen covers it, then brought back
        // after the chapter screen has shown 30 of the 75 served hadiths.
        dashboard.pause().stop();
        HadithListActivity chapter = Robolectric.buildActivity(HadithListActivity.class).setup().get();
        RecyclerView rows = chapter.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 30);
        dashboard.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After coming back the first row reads "Downloaded", so loading the chapter marked it
        // downloaded in the store.
        assertEquals("Downloaded", rowText(dashboard.get(), 0, R.id.tvChapterStatus));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lastReadButtonReopensTheHadithLastRead() throws Exception {
        ActivityController<DashboardActivity> dashboard = launch();
        View lastRead = dashboard.get().findViewById(R.id.fabLastRead);
        // Hidden while nothing has been read.
        assertEquals(View.GONE, lastRead.getVisibility());
        // Stores hadiths 501 to 505 in "iman" and fills the session as if the chapter list had
        // opened the reader at index 0.
        for (HadithObject hadith : AppTestSupport.hadiths("iman", 501, 5)) {
            AppController.getInstance().getRepository().insertHadith(hadith);
        }
        HadithSession.setHome(AppController.getInstance().getRepository().getChapter("iman"));
        HadithSession.setHadiths(AppController.getInstance().getRepository().getChapterHadiths("iman"));
        HadithSession.setSelectedIndex(0);
        HadithSession.setFromFavourites(false);
        dashboard.pause().stop();
        HadithDetailActivity reader = Robolectric.buildActivity(HadithDetailActivity.class).setup().get();
        ((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(2);
        reader.finish();
        dashboard.restart().resume();

        assertEquals(View.VISIBLE, lastRead.getVisibility());
        // Idling lets layout give the button a size, since createBitmap throws on zero width or
        // height.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap button = Bitmap.createBitmap(lastRead.getWidth(), lastRead.getHeight(), Bitmap.Config.ARGB_8888);
        lastRead.draw(new Canvas(button));
        assertEquals("its icon shows white", Color.WHITE, button.getPixel(button.getWidth() / 2, button.getHeight() / 2));
        // The session index is cleared, so a 2 after the click must come from the saved last-read
        // state.
        HadithSession.setSelectedIndex(-1);
        lastRead.performClick();
        assertEquals(HadithDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(2, HadithSession.getSelectedIndex());
        assertEquals("iman", HadithSession.getHome().getChapterName());

        // Points the last-read state at a chapter with no stored hadiths in this test, so the
        // click can only show the toast.
        AppUtils.setStringPref(PrefKeys.lastReadChapterKey, "taharah");
        lastRead.performClick();
        assertEquals(dashboard.get().getString(R.string.toast_no_last_read_item), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSheetItemsStartTheirIntentsAndScreens() throws Exception {
        DashboardActivity activity = launch().get();
        // Each pair is a menu label and the action of the intent it should start. Settings has
        // null because it starts an explicit activity with no action.
        String[][] items = {{"Report a problem", Intent.ACTION_CHOOSER}, {"Rate the app", Intent.ACTION_VIEW},
                {"More apps", Intent.ACTION_VIEW}, {"Share the app", Intent.ACTION_CHOOSER}, {"Settings", null}};
        for (String[] item : items) {
            activity.findViewById(R.id.tvToolbarOptions).performClick();
            // Every opening of the sheet must offer "Restore purchases", and the sheet closes once
            // an item is tapped.
            BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
            assertNotNull(findText(sheet.getWindow().getDecorView(), "Restore purchases"));
            findText(sheet.getWindow().getDecorView(), item[0]).performClick();
            Intent started = nextStarted();
            assertEquals(item[0], item[1], started.getAction());
            assertFalse(sheet.isShowing());
            if (item[0].startsWith("Report")) {
                // A chooser carries the real intent in EXTRA_INTENT, so the mail address is read
                // from there.
                Intent email = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            } else if (item[0].startsWith("Rate")) {
                assertEquals("market://details?id=com.dranonor.sahih.al_muslim", started.getDataString());
            } else if (item[0].startsWith("More")) {
                assertTrue(started.getDataString().contains("developer?id="));
            } else if (item[0].startsWith("Share")) {
                Intent text = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.dranonor.sahih.al_muslim"));
            } else {
                assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void removeAdsDialogShowsOnTheFirstLaunchThenEveryEleventh() throws Exception {
        // The launch count begins at zero in each test. The dialog shows on launch 1, not on
        // launches 2 to 11, and again on launch 12.
        DashboardActivity first = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(removeAdsDialogShown(first));
        for (int launch = 2; launch <= 11; launch++) {
            assertFalse(removeAdsDialogShown(Robolectric.buildActivity(DashboardActivity.class).setup().get()));
        }
        DashboardActivity twelfth = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(removeAdsDialogShown(twelfth));
        DialogFragment later = (DialogFragment) twelfth.getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_DIALOG");
        // "Show ads" closes the dialog without buying anything.
        later.getDialog().findViewById(R.id.btnShowAds).performClick();
        assertFalse(later.getDialog() != null && later.getDialog().isShowing());

        DialogFragment dialog = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_DIALOG");
        // With no purchase available in the test, "Remove ads" shows the unavailable toast, leaves
        // the flag false and closes the dialog.
        dialog.getDialog().findViewById(R.id.btnRemoveAds).performClick();
        assertEquals(first.getString(R.string.toast_purchase_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.getBooleanPref(PrefKeys.skuAdsKey, false));
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }

    @Test
    public void removeAdsDialogOpenWhenTheDashboardIsRecreatedClosesWithoutACrash() {
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // Recreating the dashboard while the dialog is open must not crash, and once the looper
        // idles no dialog fragment is left.
        dashboard.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dashboard.get().getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_DIALOG"));
    }

    @Test
    public void restoreSaysPurchasesCouldNotBeCheckedWithoutAStore() throws Exception {
        DashboardActivity activity = launch().get();
        activity.findViewById(R.id.tvToolbarOptions).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Restore purchases").performClick();
        // With no store to ask, restoring can only report that purchases could not be checked.
        assertEquals(activity.getString(R.string.toast_purchase_check_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchasedFlagRemovesAdsAndOffers() throws Exception {
        // Setting the flag before launch suppresses the dialog. Both menu items answer with the
        // already-purchased toast, and a chapter opens with no interstitial log.
        AppUtils.setBooleanPref(PrefKeys.skuAdsKey, true);
        DashboardActivity activity = launch().get();
        assertFalse(removeAdsDialogShown(activity));
        for (String item : new String[]{"Remove ads", "Restore purchases"}) {
            activity.findViewById(R.id.tvToolbarOptions).performClick();
            findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
            assertEquals(activity.getString(R.string.toast_item_purchased), ShadowToast.getTextOfLatestToast());
        }
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("taharah", HadithSession.getHome().getChapterName());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void ratingPromptWaitsForEnoughLaunchesAndDays() throws Exception {
        // The rating prompt keeps its state in the "RateThisApp" preferences as a launch count and
        // an install time; 86_400_000 is milliseconds per day.
        android.content.SharedPreferences rating = ApplicationProvider.getApplicationContext()
                .getSharedPreferences("RateThisApp", 0);
        rating.edit().putInt("launch_times", 8).putLong("install_date", System.currentTimeMillis() - 8 * 86_400_000L).commit();
        launch();
        // Eight recorded launches and an eight-day-old install are not yet enough for this launch,
        // and an install dated now holds the prompt back on the next one; only the third launch,
        // with the old date restored, shows it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        rating.edit().putLong("install_date", System.currentTimeMillis()).commit();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        rating.edit().putLong("install_date", System.currentTimeMillis() - 8 * 86_400_000L).commit();
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // After the negative button a later launch shows no new dialog, so the latest alert dialog
        // is still this one.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        launch();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != dialog);
    }
}
