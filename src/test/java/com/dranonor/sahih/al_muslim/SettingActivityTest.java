/*
 * Robolectric tests of SettingActivity and of how its choices reach other screens. choose() taps a
 * row found by its text, lets the dialog show, picks a list item by position and idles so the
 * choice is applied. The first test keeps one detail activity stopped in the background, changes
 * settings, and then brings it back. The changes must then show on views that already exist, not
 * only on views built later. The other tests cover a choice dialog across recreation and a theme
 * change reaching a dashboard that is not in front.
 */
package com.dranonor.sahih.al_muslim;

import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.dranonor.sahih.al_muslim.activities.HadithDetailActivity;
import com.dranonor.sahih.al_muslim.entity.HomeObject;
import com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys;
import com.dranonor.sahih.al_muslim.r.AppUtils;
import com.dranonor.sahih.al_muslim.session.HadithSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.dranonor.sahih.al_muslim.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The looper is idled before reading the dialog so ShadowDialog sees it shown, and idled again
     * so the chosen item's handling has run before the caller checks.
     */
    private static void choose(SettingActivity settings, String row, int choice) {
        findText(settings.findViewById(R.id.llSettings), row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenSettingsApplyOnTheHadithScreen() {
        HadithSession.setHome(new HomeObject());
        HadithSession.setHadiths(AppTestSupport.hadiths("iman", 1, 3));
        HadithSession.setSelectedIndex(0);
        ActivityController<HadithDetailActivity> detail = Robolectric.buildActivity(HadithDetailActivity.class).setup();
        View page = detail.get().findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cvEnglish).getVisibility());
        // Pausing and stopping the screen, then restarting it later, stands for leaving it for
        // settings and coming back; the activity is never rebuilt.
        detail.pause().stop();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertNotNull(findText(settings.findViewById(R.id.llSettings), "Languages shown\nArabic, English and Urdu"));
        // Choice 3 is expected to leave only Arabic, choice 5 a size of 24, and choice 2 the
        // stored colour 0xFF000080.
        choose(settings, "Languages shown", 3);
        choose(settings, "Arabic text size", 5);
        choose(settings, "Arabic text colour", 2);
        assertNotNull(findText(settings.findViewById(R.id.llSettings), "Arabic text size\n24"));
        assertEquals(0xFF000080, AppUtils.getIntPref(PrefKeys.arabic_color_key, 0));

        // The page was taken before the settings changed, so these checks show the existing views
        // are updated on restart and resume.
        detail.restart().resume();
        TextView arabic = page.findViewById(R.id.tvArabic);
        assertEquals(View.GONE, page.findViewById(R.id.cvEnglish).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.cvUrdu).getVisibility());
        // getTextSize() is in pixels, so the expected 24 sp goes through the same display metrics,
        // with a tolerance of 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                ApplicationProvider.getApplicationContext().getResources().getDisplayMetrics()), arabic.getTextSize(), 0.01);
        assertEquals(0xFF000080, arabic.getCurrentTextColor());
    }

    @Test
    public void choiceOpenWhenTheScreenIsRecreatedClosesWithoutACrash() {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        findText(settings.get().findViewById(R.id.llSettings), "Theme").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The "CHOICE" dialog was open when recreate() ran, and it must not come back.
        assertNull(settings.get().getSupportFragmentManager().findFragmentByTag("CHOICE"));
    }

    @Test
    public void chosenThemeRecoloursTheScreens() {
        // The dashboard is launched with this preference already set to true.
        AppUtils.setBooleanPref(PrefKeys.skuAdsKey, true);
        try (ActivityScenario<DashboardActivity> dashboard = ActivityScenario.launch(DashboardActivity.class)) {
            // The dashboard is only created, not in front, while the theme is chosen.
            dashboard.moveToState(Lifecycle.State.CREATED);
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            choose(settings, "Theme", 9);
            // Picking theme 9 is expected to restart SettingActivity by starting it again.
            assertEquals(SettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

            dashboard.moveToState(Lifecycle.State.RESUMED);
            shadowOf(Looper.getMainLooper()).idle();
            dashboard.onActivity(activity -> {
                TypedValue primary = new TypedValue();
                activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
                // After it resumes, the dashboard's theme must resolve colorPrimary to this value,
                // so the new theme reaches an activity that already existed.
                assertEquals(0xFF00695C, primary.data);
            });
        }
    }
}
