/*
 * Stand-in for the ViewPagerIndicator library's TitlePageIndicator (no registry here serves one
 * for androidx): shows the title of the pager's current page and follows page changes.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

public class TitlePageIndicator extends AppCompatTextView {

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        // A pager with no adapter shows no title here, while the library's setViewPager throws
        // IllegalStateException.
        showTitle(pager, pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(pager, position);
            }
        });
    }

    private void showTitle(ViewPager pager, int position) {
        if (pager.getAdapter() != null && position < pager.getAdapter().getCount()) {
            setText(pager.getAdapter().getPageTitle(position));
        }
    }
}
