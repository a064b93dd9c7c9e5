/*
 * Serves the transfer screen's pages and tab titles from two lists matched by index. Both lists
 * must share one order, and titles must be at least as long as pages.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import app.taboola.TransferPage;

/** The file selection pages, each with its tab title. */
public class TransferPagerAdapter extends FragmentPagerAdapter {
    private final List<TransferPage> pages;
    private final List<String> titles;

    public TransferPagerAdapter(FragmentManager fm, List<TransferPage> pages, List<String> titles) {
        super(fm);
        this.pages = pages;
        this.titles = titles;
    }

    /**
     * Pages are returned as given; FragmentPagerAdapter asks for one only when it holds no
     * fragment for that position yet.
     */
    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
