/*
 * Robolectric tests of the hadith detail screen. setUp stores eight "iman" hadiths and reads them
 * back, then puts the chapter, the list and selected index 3 into the static HadithSession before
 * building the activity, which opens from that session. Each test then works the pager, the share
 * picker, the PDF button, the favourite button or the go-to dialog. It checks the saved
 * preferences, the intents started, the toasts and the repository. A test that builds another
 * activity must change HadithSession first, because the session is shared and is read only when an
 * activity is built.
 */
package com.dranonor.sahih.al_muslim;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.dranonor.sahih.al_muslim.activities.HadithDetailActivity;
import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.entity.HomeObject;
import com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys;
import com.dranonor.sahih.al_muslim.r.AppUtils;
import com.dranonor.sahih.al_muslim.session.HadithSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.dranonor.sahih.al_muslim.AppTestSupport.findText;
import static com.dranonor.sahih.al_muslim.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HadithDetailActivityTest {
    /**
     * Started intents are queued on the application's shadow, so nextStarted() and the PDF test's
     * peek both read them from here.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    private List<HadithObject> hadiths;
    private HadithDetailActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        // Later assertions expect the page at index 3 to be number 104 and index 5 to be 106, so
        // page index i shows hadith 101 + i.
        for (HadithObject hadith : AppTestSupport.hadiths("iman", 101, 8)) {
            AppController.getInstance().getRepository().insertHadith(hadith);
        }
        // The session gets the list as the repository returns it, not the generated list, so the
        // pages show stored rows.
        hadiths = AppController.getInstance().getRepository().getChapterHadiths("iman");
        HomeObject chapter = new HomeObject();
        chapter.setChapterName("iman");
        chapter.setTitleEN("Book of Faith");
        chapter.setTitleAR("كتاب الإيمان");
        HadithSession.setHome(chapter);
        HadithSession.setHadiths(hadiths);
        // This must be set before buildActivity, because the first assertion expects the pager to
        // open on this index (3, hadith 104).
        HadithSession.setSelectedIndex(3);
        HadithSession.setFromFavourites(false);
        activity = Robolectric.buildActivity(HadithDetailActivity.class).setup().get();
        pager = activity.findViewById(R.id.viewPager);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls walk through the
     * queue in order; peekNextStartedActivity in the PDF test leaves the intent in place.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensOnTheChosenHadithAndSavesThePageShownAsLastRead() {
        // Building the activity alone, with no swipe, is expected to record hadith 104 and chapter
        // "iman" as last read.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("104", ((TextView) activity.findViewById(R.id.indicator)).getText().toString());
        assertEquals(104, AppUtils.getIntPref(PrefKeys.lastReadHadithKey, 0));
        assertEquals("iman", AppUtils.getStringPref(PrefKeys.lastReadChapterKey, ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llFavourite).getVisibility());

        // Only changing the page is expected to move the saved last-read number from 104 to 106.
        pager.setCurrentItem(5);
        assertEquals(106, AppUtils.getIntPref(PrefKeys.lastReadHadithKey, 0));
        assertEquals("106", ((TextView) activity.findViewById(R.id.indicator)).getText().toString());
        assertNotNull(findText(pager, "Hadith 106 on prayer"));
    }

    /**
     * The first activity has an empty list and is built only to show that it opens. The second has
     * no chapter set. It opens on index 5 (hadith 106), yet last read must stay at the 104 written
     * by setUp's activity, so neither new screen writes it.
     */
    @Test
    public void anEmptyListOrNoChapterOpensAndLeavesTheLastReadAlone() {
        HadithSession.setHadiths(new ArrayList<>());
        Robolectric.buildActivity(HadithDetailActivity.class).setup();
        HadithSession.setHadiths(hadiths);
        HadithSession.setHome(null);
        HadithSession.setSelectedIndex(5);
        HadithDetailActivity untitled = Robolectric.buildActivity(HadithDetailActivity.class).setup().get();
        assertEquals(5, ((ViewPager) untitled.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(104, AppUtils.getIntPref(PrefKeys.lastReadHadithKey, 0));
    }

    /**
     * For each button, the dialog is opened and then the looper is idled so it is shown before
     * recreate(). The check is that no DialogFragment comes back in the recreated activity's
     * fragment manager.
     */
    @Test
    public void dialogsOpenWhenTheScreenIsRecreatedCloseWithoutACrash() {
        ActivityController<HadithDetailActivity> controller = Robolectric.buildActivity(HadithDetailActivity.class).setup();
        for (int button : new int[]{R.id.ivShare, R.id.ivGoTo}) {
            controller.get().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(controller.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
        }
    }

    @Test
    public void sharesTheTextsChosenInThePicker() {
        HadithObject h = hadiths.get(3);
        // The rows follow the picker's choices: 0 shares Arabic, English and Urdu, 1 Arabic and
        // English, 2 Arabic and Urdu, 3 Arabic only.
        String[][] expected = {{h.getHadithAr(), h.getHadithEn(), h.getHadithUR()}, {h.getHadithAr(), h.getHadithEn()},
                {h.getHadithAr(), h.getHadithUR()}, {h.getHadithAr()}};
        for (int choice = 0; choice < 4; choice++) {
            activity.findViewById(R.id.ivShare).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(picker.getListView()).performItemClick(choice);
            shadowOf(Looper.getMainLooper()).idle();
            // The started intent is a chooser, and the actual send intent sits inside it under
            // EXTRA_INTENT.
            String text = nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text.startsWith("كتاب الإيمان\nBook of Faith\nHadith No. 104\n"));
            // The body begins after the first "104\n", which ends the "Hadith No. 104" header
            // line; the +4 skips those four characters. For choice 3 the body is just the Arabic
            // text, and the other choices join their texts with one blank line.
            String body = text.substring(text.indexOf("104\n") + 4);
            assertEquals(String.join("\n\n", expected[choice]), body);
        }
    }

    @Test
    public void sharesThePdfOfTheHadithWhenStorageMayBeUsed() throws Exception {
        // As on a device, the public Documents folder lies inside external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        // The permission is granted up front, so the click should go straight to making the PDF
        // with no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ivPDF).performClick();
        // The share is not started during the click, so the clock is advanced 600 ms and then the
        // test polls until an intent is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI from this provider authority, and its path must end
        // in the app folder and the file name built from hadith 104.
        assertEquals("com.dranonor.sahih.al_muslim.provider", pdf.getAuthority());
        assertTrue(pdf.getPath().endsWith("Sahih_Al_Muslim/Hadith_104.pdf"));
        byte[] file = Files.readAllBytes(new File(AppUtils.getAppDirectory(), "Hadith_104.pdf").toPath());
        // "%PDF" is the header every PDF file starts with, so this checks that a real PDF was
        // written to the app directory.
        assertEquals("%PDF", new String(file, 0, 4));
    }

    @Test
    public void refusedStorageShowsTheLimitedMessage() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ivPDF).performClick();
        // Robolectric shows no system permission prompt, so the test delivers the denial itself
        // with request code 1, the code this handler is expected to match.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_title_functionality_limited), shadowOf(dialog).getTitle());
    }

    @Test
    public void addsToFavouritesOnce() {
        // The current page is index 3, so the favourite added is hadith 104.
        activity.findViewById(R.id.ivFavourite).performClick();
        assertEquals(activity.getString(R.string.toast_hadith_added_in_favourite), ShadowToast.getTextOfLatestToast());
        assertTrue(AppController.getInstance().getRepository().isFavourite(104));
        // A second tap on the same hadith must give the already-added toast.
        activity.findViewById(R.id.ivFavourite).performClick();
        assertEquals(activity.getString(R.string.toast_hadith_already_added_in_favourite), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goesToAHadithNumberWithinTheChapter() {
        // Each pair is the input and the expected toast. "5" shows no toast (null) and moves to
        // index 4, and the later entries are refused and leave index 4. An empty entry gets its
        // own message, and 0 and 9 fall outside 1..8, the eight hadiths of the chapter.
        String[][] entries = {{"5", null}, {"", "Please enter ayah number"}, {"0", "Please enter number between 1 and 8"},
                {"9", "Please enter number between 1 and 8"}};
        for (String[] entry : entries) {
            activity.findViewById(R.id.ivGoTo).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etGotoText)).setText(entry[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(entry[1], ShadowToast.getTextOfLatestToast());
            // After the first entry the page is 5 - 1 = 4, and the refused entries must not move
            // it.
            assertEquals(4, pager.getCurrentItem());
        }
    }
}
