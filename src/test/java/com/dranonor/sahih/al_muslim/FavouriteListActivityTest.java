/*
 * Tests the favourites screen on a store seeded before each test with the chapter "iman", its
 * hadiths 201 to 205, and 202 and 204 marked favourite. open() waits until the progress bar is
 * gone, because the list loads off the main thread. The tests cover listing, opening a favourite
 * within its whole chapter with the favourite and go-to actions hidden and no last-read change,
 * and deleting through a confirm dialog down to the empty state.
 */
package com.dranonor.sahih.al_muslim;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dranonor.sahih.al_muslim.activities.FavouriteListActivity;
import com.dranonor.sahih.al_muslim.activities.HadithDetailActivity;
import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.entity.HomeObject;
import com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys;
import com.dranonor.sahih.al_muslim.l.LocalDatabaseManager;
import com.dranonor.sahih.al_muslim.r.AppUtils;
import com.dranonor.sahih.al_muslim.session.HadithSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dranonor.sahih.al_muslim.AppTestSupport.findText;
import static com.dranonor.sahih.al_muslim.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteListActivityTest {
    /**
     * The app's shared store from AppController, seeded afresh by setUp for each test.
     */
    private LocalDatabaseManager store;

    @Before
    public void setUp() {
        store = AppController.getInstance().getRepository();
        HomeObject chapter = new HomeObject();
        chapter.setChapterName("iman");
        chapter.setTitleEN("Book of Faith");
        store.insertHome(chapter);
        for (HadithObject hadith : AppTestSupport.hadiths("iman", 201, 5)) {
            store.insertHadith(hadith);
        }
        // addFavourite turns a "0" flag into "1"; rows 201, 203 and 205 stay "0".
        store.addFavourite(202);
        store.addFavourite(204);
    }

    private static FavouriteListActivity open() throws InterruptedException {
        FavouriteListActivity activity = Robolectric.buildActivity(FavouriteListActivity.class).setup().get();
        // The progress bar going to GONE marks the end of loading.
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    private static RecyclerView list(FavouriteListActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void listsFavouritesAndOpensOneInItsChapterWithActionsHidden() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.tvToolbarFavourites).performClick();
        assertEquals(FavouriteListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        FavouriteListActivity activity = open();
        // Only the 2 favourites of the 5 hadiths are listed, in insertion order, so 202 comes
        // first and 204 second.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertNotNull(findText(list(activity), "Hadith No. 202"));
        assertNotNull(findText(list(activity), "Hadith 204 on prayer"));

        // Position 1 is hadith 204. The reader receives all 5 hadiths of its chapter, and 204 sits
        // at index 3 after 201, 202 and 203.
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(HadithDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, HadithSession.getSelectedIndex());
        assertEquals(5, HadithSession.getHadiths().size());
        HadithDetailActivity detail = Robolectric.buildActivity(HadithDetailActivity.class).setup().get();
        // Opened from favourites, the reader hides the favourite and go-to actions and leaves the
        // last-read chapter empty.
        assertEquals(View.GONE, detail.findViewById(R.id.llFavourite).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llGoto).getVisibility());
        assertEquals("", AppUtils.getStringPref(PrefKeys.lastReadChapterKey, ""));
    }

    /**
     * Taps the row's delete icon, presses the given dialog button, then idles the looper so the
     * deletion and list refresh run.
     */
    private static void delete(FavouriteListActivity activity, int position, int button) {
        list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksThenRemovesExactlyThatRow() throws Exception {
        FavouriteListActivity activity = open();
        // The negative button keeps both rows.
        delete(activity, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list(activity).getAdapter().getItemCount());

        // Confirming on row 0 removes 202 only: the toast shows, one row remains, 204 stays a
        // favourite and the empty view stays hidden.
        delete(activity, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.toast_hadith_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertFalse(store.isFavourite(202));
        assertTrue(store.isFavourite(204));
        assertEquals(View.GONE, activity.findViewById(R.id.llNoItemFound).getVisibility());

        // Removing the last favourite shows the empty view, and reopening the screen shows it
        // again from the store.
        delete(activity, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoItemFound).getVisibility());
        assertEquals(View.VISIBLE, open().findViewById(R.id.llNoItemFound).getVisibility());
    }
}
