/*
 * Robolectric tests of the chapter's hadith list, opened for whatever chapter chapter() puts in
 * HadithSession. A chapter marked "0" is expected to be downloaded from the test server started in
 * setUp, stored, and then shown in pages of 30 rows. A chapter marked "1" is expected to be read
 * from the repository. Loading ends off the test's thread, so the tests poll through waitForRows
 * or waitUntil instead of idling the looper once. The tests also cover the search box, a tap
 * through to the detail screen, and the messages shown for no network or a failed fetch.
 */
package com.dranonor.sahih.al_muslim;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dranonor.sahih.al_muslim.activities.HadithDetailActivity;
import com.dranonor.sahih.al_muslim.activities.HadithListActivity;
import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.entity.HomeObject;
import com.dranonor.sahih.al_muslim.l.LocalDatabaseManager;
import com.dranonor.sahih.al_muslim.session.HadithSession;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.dranonor.sahih.al_muslim.AppTestSupport.findText;
import static com.dranonor.sahih.al_muslim.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HadithListActivityTest {
    private LocalDatabaseManager store;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        store = AppController.getInstance().getRepository();
    }

    /**
     * This puts the chapter in HadithSession as a side effect, so it must run before open(), which
     * reads the session when the activity is built.
     */
    private static HomeObject chapter(String name, String downloaded) {
        HomeObject chapter = new HomeObject();
        chapter.setChapterName(name);
        chapter.setTitleEN("Chapter " + name);
        chapter.setIsDownloaded(downloaded);
        HadithSession.setHome(chapter);
        return chapter;
    }

    private static HadithListActivity open() {
        return Robolectric.buildActivity(HadithListActivity.class).setup().get();
    }

    private static RecyclerView list(HadithListActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * This polls until an adapter exists and holds exactly this many rows; a count that passes
     * beyond the target does not end the wait.
     */
    private static void waitForRows(HadithListActivity activity, int rows) throws InterruptedException {
        waitUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == rows);
    }

    @Test
    public void downloadsStoresAndPagesThroughAChapter() throws Exception {
        chapter("iman", "0");
        // The chapter row must already be stored, so the check below can find it marked "1" after
        // the download.
        store.insertHome(HadithSession.getHome());
        HadithListActivity activity = open();
        // All 75 hadiths are stored, but only the first page of 30 is shown.
        waitForRows(activity, 30);
        assertEquals(75, store.getChapterHadiths("iman").size());
        assertEquals("1", store.getChapter("iman").getIsDownloaded());
        assertTrue(HadithSession.isChapterChanged());

        NestedScrollView scrollView = activity.findViewById(R.id.nestedScrollView);
        // Each scroll to the bottom is expected to add a page: 30 + 30 = 60, then the last 15 rows
        // give 75. Idling 100 ms first lets the new rows lay out, so getHeight() is the full
        // content height.
        for (int rows : new int[]{60, 75}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(rows, list(activity).getAdapter().getItemCount());
        }
    }

    @Test
    public void readsADownloadedChapterFromTheStore() throws Exception {
        // The chapter is marked "1" below, so these three stored hadiths are the only source and
        // the server is not used.
        for (HadithObject hadith : AppTestSupport.hadiths("offline", 500, 3)) {
            store.insertHadith(hadith);
        }
        chapter("offline", "1");
        HadithListActivity activity = open();
        // A search typed before the load has finished
        activity.findViewById(R.id.tvToolbarSearch).performClick();
        ((EditText) ((MaterialSearchView) activity.findViewById(R.id.materialSearchView)).getChildAt(0)).setText("on");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The search was typed before loading finished, yet all three rows are expected to show.
        waitForRows(activity, 3);
    }

    @Test
    public void searchFiltersByEnglishTextAndATapOpensTheHadith() throws Exception {
        chapter("iman", "0");
        HadithListActivity activity = open();
        waitForRows(activity, 30);
        activity.findViewById(R.id.tvToolbarSearch).performClick();
        MaterialSearchView searchView = activity.findViewById(R.id.materialSearchView);
        EditText query = (EditText) searchView.getChildAt(0);

        query.setText("WATER");
        // Fifteen of the chapter's hadiths are expected to match.
        assertEquals(15, list(activity).getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Row 7 of the filtered list is index 39 in the whole chapter. That index is beyond the 30
        // loaded rows, so the search runs over all 75 hadiths, and a tap saves the chapter index,
        // not the row position.
        list(activity).findViewHolderForAdapterPosition(7).itemView.performClick();
        assertEquals(39, HadithSession.getSelectedIndex());
        assertEquals(HadithDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        query.setText("");
        // Clearing the query brings back the 30 rows loaded so far, not all 75.
        assertEquals(30, list(activity).getAdapter().getItemCount());
        activity.onBackPressed();
        assertEquals(View.GONE, searchView.getVisibility());
    }

    @Test
    public void failuresOfferRetry() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be put back before Retry.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the screen must show its no-connection message instead of
        // fetching.
        shadowOf(manager).setActiveNetworkInfo(null);
        chapter("iman", "0");
        HadithListActivity offline = open();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(offline.getWindow().getDecorView(), "No internet connection found"));

        shadowOf(manager).setActiveNetworkInfo(network);
        findText(offline.getWindow().getDecorView(), "Retry").performClick();
        // Retry is expected to fetch again and show the first page of 30 once the network is back.
        waitForRows(offline, 30);

        // The test server is expected to fail for this chapter name, which brings up the fetch
        // error message.
        chapter("missing", "0");
        HadithListActivity bad = open();
        waitUntil(() -> findText(bad.getWindow().getDecorView(), "Error in fetching data") != null);
    }
}
