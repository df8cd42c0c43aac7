/*
 * Shows the hadiths of one chapter in a swipeable pager, with buttons to share as text, export a
 * PDF, add to favourites and jump to a number. All input comes from HadithSession, read once in
 * setupViews: the chapter, the hadith list, the starting index and whether to hide the favourite
 * and go-to actions. Each page change stores the chapter name and hadith id as the last read
 * position, unless actions are hidden. The PDF button first makes sure storage permission is held
 * on API levels above 22. It then fills the share layout with the current hadith and, after 500
 * ms, runs PdfExportTask, whose callback shares the file through FileProvider.
 */
package com.dranonor.sahih.al_muslim.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.dranonor.sahih.al_muslim.AppController;
import com.dranonor.sahih.al_muslim.R;
import com.dranonor.sahih.al_muslim.adapter.pager.HadithPagerAdapter;
import com.dranonor.sahih.al_muslim.base.ToolbarActivity;
import com.dranonor.sahih.al_muslim.k.AppConstants;
import com.dranonor.sahih.al_muslim.dialogs.DialogHelper;
import com.dranonor.sahih.al_muslim.dialogs.InputDialog;
import com.dranonor.sahih.al_muslim.dialogs.PickerDialog;
import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.entity.HomeObject;
import com.dranonor.sahih.al_muslim.session.HadithSession;
import com.dranonor.sahih.al_muslim.j.PdfExportTask;
import com.dranonor.sahih.al_muslim.r.AppUtils;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.List;

public class HadithDetailActivity extends ToolbarActivity {

    private LinearLayoutCompat mainLayout;
    private TitlePageIndicator indicator;
    private ViewPager viewPager;

    private AppCompatImageView shareButton;
    private AppCompatImageView pdfButton;
    private AppCompatImageView favouriteButton;
    private AppCompatImageView goToButton;
    private View favouriteView;
    private LinearLayoutCompat favouriteLayout;
    private View goToView;
    private LinearLayoutCompat goToLayout;
    private NestedScrollView shareScrollView;

    private AppCompatTextView arTitle;
    private AppCompatTextView enTitle;
    private LinearLayoutCompat arabicContainer;
    private AppCompatTextView arabicText;
    private LinearLayoutCompat englishContainer;
    private AppCompatTextView englishText;
    private LinearLayoutCompat urduContainer;
    private AppCompatTextView urduText;

    private HomeObject chapter;
    private List<HadithObject> hadiths;

    /**
     * Taken from the session. Besides hiding the favourite and go-to controls, it also stops
     * saveLastRead from storing anything.
     */
    private boolean hideActions = false;

    private HadithPagerAdapter pagerAdapter;

    /**
     * Requested with request code 1, which onRequestPermissionsResult checks for.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Only adds, never removes. If the hadith is already a favourite, a toast says so. If
     * addFavourite returns zero or less, the method returns without a toast. The pager's current
     * item indexes hadiths because the pager adapter was built from the same list.
     */
    private void toggleFavourite() {
        if (hadiths.size() > 0) {
            HadithObject hadith = hadiths.get(viewPager.getCurrentItem());
            if (hadith != null) {
                int msgId;
                if (!AppController.getInstance().getRepository().isFavourite(hadith.getId())) {
                    if (AppController.getInstance().getRepository().addFavourite(hadith.getId()) > 0) {
                        msgId = R.string.toast_hadith_added_in_favourite;
                    } else {
                        return;
                    }
                } else {
                    msgId = R.string.toast_hadith_already_added_in_favourite;
                }
                AppUtils.showToast(getString(msgId));
            }
        }
    }

    private void displayHadith() {
        if (hadiths.size() > 0) {
            // Fills the views inside shareScrollView, which generatePdf later exports.
            HadithObject hadith = hadiths.get(viewPager.getCurrentItem());
            if (hadith != null) {
                if (chapter != null) {
                    arTitle.setText(chapter.getTitleAR());
                    enTitle.setText(chapter.getTitleEN());
                } else {
                    arTitle.setText(getString(R.string.title_arabic));
                    enTitle.setText(getString(R.string.title_english));
                }

                arTitle.setTypeface(AppUtils.getMuhammadiTypeface());

                // Reads the language choice from preferences; the default comes from
                // AppConstants.UiValues.getShowOption().
                int showOption = AppUtils.getIntPref(AppConstants.PrefKeys.showOptionKey, AppConstants.UiValues.getShowOption());
                // 0: all languages, 1: arabic + english, 2: arabic + urdu, otherwise arabic only
                switch (showOption) {
                    case 1:
                        arabicContainer.setVisibility(View.VISIBLE);
                        englishContainer.setVisibility(View.VISIBLE);
                        urduContainer.setVisibility(View.GONE);
                        break;

                    case 2:
                        arabicContainer.setVisibility(View.VISIBLE);
                        englishContainer.setVisibility(View.GONE);
                        urduContainer.setVisibility(View.VISIBLE);
                        break;

                    case 0:
                        arabicContainer.setVisibility(View.VISIBLE);
                        englishContainer.setVisibility(View.VISIBLE);
                        urduContainer.setVisibility(View.VISIBLE);
                        break;

                    default:
                        arabicContainer.setVisibility(View.VISIBLE);
                        englishContainer.setVisibility(View.GONE);
                        urduContainer.setVisibility(View.GONE);
                        break;
                }

                // All three texts are set even when their container is hidden by the show option.
                arabicText.setText(hadith.getHadithAr());
                arabicText.setTextColor(AppUtils.getArabicTextColor());
                arabicText.setTypeface(AppUtils.getArabicTypeface());

                englishText.setText(hadith.getHadithEn());
                englishText.setTextColor(AppUtils.getEnglishTextColor());
                englishText.setTypeface(AppUtils.getEnglishTypeface());

                urduText.setText(hadith.getHadithUR());
                urduText.setTextColor(AppUtils.getUrduTextColor());
                urduText.setTypeface(AppUtils.getUrduTypeface());

                // Posting the export 500 ms later lets the pending layout of the newly set texts
                // run before PdfExportTask reads shareScrollView.
                new Handler().postDelayed(() -> generatePdf(hadith), 500);
            }
        }
    }

    /**
     * Completion callback of PdfExportTask. A false result shows only an error toast.
     */
    private void sharePdf(boolean result, File file) {
        if (result) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("application/pdf");
            // The authority is the package name plus ".provider". FileProvider.getUriForFile
            // throws IllegalArgumentException when no provider with that authority is declared.
            String authority = AppController.getInstance().getAppContext().getPackageName() + ".provider";
            Uri fileUri = FileProvider.getUriForFile(AppController.getInstance().getAppContext(), authority, file);
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Lets the receiving app read the content URI without any storage permission of its
            // own.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(share, getResources().getString(R.string.app_name));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
        } else {
            AppUtils.showToast(getString(R.string.toast_error_creating_pdf));
        }
    }

    private void generatePdf(HadithObject hadith) {
        // Exports by hadith id from the filled scroll view and reports back through sharePdf.
        PdfExportTask exportTask = new PdfExportTask(this, hadith.getId(), shareScrollView, this::sharePdf);
        exportTask.execute();
    }

    /**
     * The position is the chosen index in R.array.shareArray: 0 gives all three languages, 1
     * Arabic and English, 2 Arabic and Urdu, and 3 Arabic only. Any other value leaves just the
     * header. For example, position 1 on hadith number 12 gives both chapter titles, "Hadith No.
     * 12", the Arabic text, a blank line, then the English text.
     */
    private void shareAsText(HadithObject hadith, DialogFragment dialog, int position) {
        StringBuilder stringBuilder = new StringBuilder();

        if (chapter != null) {
            stringBuilder.append(chapter.getTitleAR());
            stringBuilder.append("\n");
            stringBuilder.append(chapter.getTitleEN());
        } else {
            stringBuilder.append(getString(R.string.title_arabic));
            stringBuilder.append("\n");
            stringBuilder.append(getString(R.string.title_english));
        }

        stringBuilder.append("\n");

        stringBuilder.append("Hadith No. ");
        stringBuilder.append(hadith.getHadithNumber());
        stringBuilder.append("\n");

        switch (position) {
            case 0:
                stringBuilder.append(hadith.getHadithAr());
                stringBuilder.append("\n\n");
                stringBuilder.append(hadith.getHadithEn());
                stringBuilder.append("\n\n");
                stringBuilder.append(hadith.getHadithUR());
                break;
            case 1:
                stringBuilder.append(hadith.getHadithAr());
                stringBuilder.append("\n\n");
                stringBuilder.append(hadith.getHadithEn());
                break;
            case 2:
                stringBuilder.append(hadith.getHadithAr());
                stringBuilder.append("\n\n");
                stringBuilder.append(hadith.getHadithUR());
                break;
            case 3:
                stringBuilder.append(hadith.getHadithAr());
                break;
        }

        AppUtils.shareText(stringBuilder.toString());
    }

    private void saveLastRead() {
        // Skipped when there is no chapter, the list is empty or actions are hidden, so a hadith
        // opened with hidden actions never becomes the last read.
        if (chapter != null && hadiths.size() > 0 && !hideActions) {
            AppUtils.setStringPref(AppConstants.PrefKeys.lastReadChapterKey, chapter.getChapterName());
            HadithObject hadith = hadiths.get(viewPager.getCurrentItem());
            AppUtils.setIntPref(AppConstants.PrefKeys.lastReadHadithKey, hadith.getId());
        }
    }

    /**
     * Captures the current hadith before the dialog opens, so swiping while the picker is open
     * does not change what is shared.
     */
    private void showShareDialog() {
        if (hadiths.size() > 0) {
            HadithObject hadith = hadiths.get(viewPager.getCurrentItem());

            PickerDialog dialog = new PickerDialog(getString(R.string.dialog_title_what_to_share),
                    getResources().getStringArray(R.array.shareArray),
                    (pickerDialog, which) -> shareAsText(hadith, pickerDialog, which));
            dialog.show(getSupportFragmentManager(), "PickerDialog");
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.app_name;
    }

    // check storage permissions
    public void checkStoragePermission() {
        // On API 22 and below the permission is granted at install time, so the hadith is shown
        // right away.
        if (needsStoragePermission()) {
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, storagePermissions, 1);
            } else {
                displayHadith();
            }
        } else {
            displayHadith();
        }
    }

    protected boolean needsStoragePermission() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        shareButton.setOnClickListener(this);
        pdfButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        goToButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                saveLastRead();
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        mainLayout = findViewById(R.id.llMain);
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewPager);

        shareButton = findViewById(R.id.ivShare);
        pdfButton = findViewById(R.id.ivPDF);
        favouriteView = findViewById(R.id.llFavouriteView);
        favouriteLayout = findViewById(R.id.llFavourite);
        favouriteButton = findViewById(R.id.ivFavourite);
        goToView = findViewById(R.id.llGoToView);
        goToLayout = findViewById(R.id.llGoto);
        goToButton = findViewById(R.id.ivGoTo);
        shareScrollView = findViewById(R.id.scrollViewImageToShare);

        arTitle = findViewById(R.id.tvArTitle);
        enTitle = findViewById(R.id.tvEnTitle);
        arabicContainer = findViewById(R.id.llArabic);
        arabicText = findViewById(R.id.tvArabic);
        englishContainer = findViewById(R.id.llEnglish);
        englishText = findViewById(R.id.tvEnglish);
        urduContainer = findViewById(R.id.llUrdu);
        urduText = findViewById(R.id.tvUrdu);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hadith_detail;
    }

    @Override
    public void onClick(View view) {
        if (view == shareButton) {
            showShareDialog();
        } else if (view == pdfButton) {
            checkStoragePermission();
        } else if (view == favouriteButton) {
            toggleFavourite();
        } else if (view == goToButton) {
            // Shows the valid range. For example, 40 hadiths gives "1 - 40".
            final String hint = "1 - " + hadiths.size();

            InputDialog dialog = new InputDialog(this, hint, getString(R.string.lbl_enter_hadith_number), new InputDialog.GoToCallback() {
                @Override
                public void onGoTo(String input) {
                    if (input.length() > 0) {
                        int number;
                        try {
                            // Negative input parses here but fails the range check below.
                            number = Integer.parseInt(input);
                        } catch (NumberFormatException e) {
                            // Too long for an int, so out of range
                            number = 0;
                        }
                        if (number > 0 && number <= hadiths.size()) {
                            // Input is 1-based and the pager is 0-based, so entering 5 shows item
                            // 4.
                            viewPager.setCurrentItem(number - 1);
                        } else {
                            AppUtils.showToast("Please enter number between 1 and " + hadiths.size());
                        }
                    } else {
                        AppUtils.showToast("Please enter ayah number");
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show(getSupportFragmentManager(), "GO_TO");
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only a granted first result continues to displayHadith and the export. A denial
            // shows a message dialog instead.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                displayHadith();
            } else {
                String message = getString(R.string.dialog_message_functionality_limited);
                DialogHelper.showMessage(this, message, getString(R.string.dialog_title_functionality_limited), getString(android.R.string.ok), false, null);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Applied again on restart so a keep-screen-on change made on another screen takes effect
        // here too.
        mainLayout.setKeepScreenOn(AppUtils.isKeepScreenOn());

        pagerAdapter.refresh();

        super.onRestart();
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        mainLayout.setKeepScreenOn(AppUtils.isKeepScreenOn());

        // Everything this screen shows comes from HadithSession, set by the activity that started
        // it.
        chapter = HadithSession.getHome();

        hadiths = HadithSession.getHadiths();
        int position = HadithSession.getSelectedIndex();
        hideActions = HadithSession.isHideActions();

        // Hides both the favourite and go-to controls and their surrounding views.
        int visibility = hideActions ? View.GONE : View.VISIBLE;
        favouriteView.setVisibility(visibility);
        favouriteLayout.setVisibility(visibility);
        goToView.setVisibility(visibility);
        goToLayout.setVisibility(visibility);

        if (chapter != null) {
            setTitleText(chapter.getTitleEN() + " - " + chapter.getTitleAR());
        } else {
            setTitleText(getString(R.string.title_english) + " - " + getString(R.string.title_arabic));
        }

        setTitleTypeface(AppUtils.getMuhammadiTypeface());
        // A TextView must be selected for a marquee ellipsize to scroll the long combined title.
        titleView.setSelected(true);

        pagerAdapter = new HadithPagerAdapter(getSupportFragmentManager(), hadiths);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // Starts on the session's index. The pager adapter uses the same list that toggleFavourite
        // and displayHadith index.
        viewPager.setCurrentItem(position);

        // Records the starting hadith, because onPageSelected does not fire when the pager is set
        // to the item it already shows, such as index 0.
        saveLastRead();
    }
}
