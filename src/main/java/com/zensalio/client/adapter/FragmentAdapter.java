/*
 * Feeds a ViewPager from a fixed list of fragments, optionally titled by matching Category
 * entries. With preShowNext on, the first page is narrowed so that part of the next page shows
 * beside it.
 */
package com.zensalio.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zensalio.client.http.entities.Category;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    /**
     * When given, entry i titles fragment i, so it must be at least as long as mFragments.
     */
    private List<Category> categories;
    private boolean preShowNext = false;

    public FragmentAdapter(FragmentManager fm, List<Fragment> mFragments) {
        super(fm);
        this.mFragments = mFragments;
    }

    public FragmentAdapter(FragmentManager fm, List<Fragment> mFragments, List<Category> categories) {
        super(fm);
        this.mFragments = mFragments;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without categories, every page gets an empty title.
        return categories == null ? "" : categories.get(position).category_name;
    }

    @Override
    public float getPageWidth(int position) {

        // Only the first page shrinks, to 80% of the pager width; all later pages stay at full
        // width.
        if (preShowNext) {
            if (position == 0)
                return 0.8f;

            return 1.0f;
        }

        return super.getPageWidth(position);
    }

    public void setPreShowNext(boolean preShow) {
        preShowNext = preShow;
    }
}
