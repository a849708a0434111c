/*
 * Supplies a ViewPager with one page per layout resource, inflating each page on demand and
 * removing it when the pager lets it go.
 */
package com.jalvefen.CameraClasses;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jalvefen.Extras.NonSwipeableViewPager;

/**
 * Pages of the colour filter pager; page i is the inflated layout layouts[i].
 */
public class FilterViewAdapter extends PagerAdapter {
    private final LayoutInflater inflater;
    private final int[] layouts;

    public FilterViewAdapter(NonSwipeableViewPager pager, int... layouts) {
        this.inflater = LayoutInflater.from(pager.getContext());
        this.layouts = layouts;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, then added by hand; the returned view is the key that
        // isViewFromObject compares by identity.
        View page = inflater.inflate(layouts[position], container, false);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The number of layout ids passed to the constructor; with none, the pager has no pages.
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
