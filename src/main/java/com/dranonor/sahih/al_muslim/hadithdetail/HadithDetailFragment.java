/*
 * Shows one hadith in Arabic, English and Urdu cards, styling each text and showing or hiding the
 * cards according to a stored preference. newInstance sets the hadith and initData reads it.
 * initViews must run before initData or refreshTexts, since both use the views it finds.
 * refreshTexts is public, so it can be run again later to reapply styles and visibility.
 */
package com.dranonor.sahih.al_muslim.hadithdetail;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.dranonor.sahih.al_muslim.R;
import com.dranonor.sahih.al_muslim.base.BaseFragment;
import com.dranonor.sahih.al_muslim.k.AppConstants;
import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.r.AppUtils;

public final class HadithDetailFragment extends BaseFragment {
    private CardView arabicCard, englishCard, urduCard;
    private AppCompatTextView arabicText, englishText, urduText;
    private HadithObject hadith = null;

    public static HadithDetailFragment newInstance(HadithObject hadithObject) {
        HadithDetailFragment fragment = new HadithDetailFragment();
        // Kept in a field rather than in the arguments bundle; initData skips setting the texts
        // when it is null.
        fragment.hadith = hadithObject;
        return fragment;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hadith_detail;
    }

    @Override
    protected void initArguments(Bundle args) {

    }

    @Override
    protected void initViews(View root) {
        arabicCard = root.findViewById(R.id.cvArabic);
        englishCard = root.findViewById(R.id.cvEnglish);
        urduCard = root.findViewById(R.id.cvUrdu);
        arabicText = root.findViewById(R.id.tvArabic);
        englishText = root.findViewById(R.id.tvEnglish);
        urduText = root.findViewById(R.id.tvUrdu);
    }


    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {
        // Without a hadith the texts stay as the layout sets them, but styling and card visibility
        // are still applied.
        if (hadith != null) {
            arabicText.setText(hadith.getHadithAr());
            englishText.setText(hadith.getHadithEn());
            urduText.setText(hadith.getHadithUR());
        }
        refreshTexts();
    }

    public void refreshTexts() {
        AppUtils.applyArabicStyle(arabicText);
        AppUtils.applyEnglishStyle(englishText);
        AppUtils.applyUrduStyle(urduText);
        applyCardVisibility();
    }

    private void applyCardVisibility() {
        int show = AppUtils.getIntPref(AppConstants.PrefKeys.showOptionKey, AppConstants.UiValues.getShowOption());
        // Cases 0 and 2 break to the shared last line that shows Urdu, while 1 and 3 return after
        // hiding it. So 0 shows all three cards, 1 shows Arabic and English, 2 shows Arabic and
        // Urdu, and 3 shows Arabic only; Arabic is visible in every known case.
        switch (show) {
            case 1:
                arabicCard.setVisibility(View.VISIBLE);
                englishCard.setVisibility(View.VISIBLE);
                urduCard.setVisibility(View.GONE);
                return;
            case 2:
                arabicCard.setVisibility(View.VISIBLE);
                englishCard.setVisibility(View.GONE);
                break;
            case 3:
                arabicCard.setVisibility(View.VISIBLE);
                englishCard.setVisibility(View.GONE);
                urduCard.setVisibility(View.GONE);
                return;
            case 0:
                arabicCard.setVisibility(View.VISIBLE);
                englishCard.setVisibility(View.VISIBLE);
                break;
            default:
                // Unknown option: leave the cards as they are
                return;
        }
        urduCard.setVisibility(View.VISIBLE);
    }
}
