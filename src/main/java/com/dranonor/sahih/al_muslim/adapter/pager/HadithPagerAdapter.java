/*
 * Supplies a view pager with one HadithDetailFragment per hadith; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed. The FragmentManager is
 * kept so that refresh can reach the pages already made.
 */
package com.dranonor.sahih.al_muslim.adapter.pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.hadithdetail.HadithDetailFragment;

import java.util.List;

/**
 * A HadithDetailFragment page per hadith, titled with its hadith number.
 */
public class HadithPagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;
    private final List<HadithObject> hadiths;

    public HadithPagerAdapter(FragmentManager fragmentManager, List<HadithObject> hadiths) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fragmentManager;
        this.hadiths = hadiths;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built from the hadith each time the pager asks for one;
        // FragmentStatePagerAdapter saves the state of pages that leave.
        return HadithDetailFragment.newInstance(hadiths.get(position));
    }

    @Override
    public int getCount() {
        return hadiths.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return hadiths.get(position).getHadithNumber();
    }

    /**
     * Applies the display settings again to the pages that exist.
     */
    public void refresh() {
        for (Fragment fragment : fragmentManager.getFragments()) {
            // Fragments without a view, such as pages whose view was destroyed, are skipped so
            // refreshTexts touches only live views. Other fragment types in the same manager are
            // ignored.
            if (fragment instanceof HadithDetailFragment && fragment.getView() != null) {
                ((HadithDetailFragment) fragment).refreshTexts();
            }
        }
    }
}
