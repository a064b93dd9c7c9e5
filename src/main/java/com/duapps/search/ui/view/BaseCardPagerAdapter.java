package com.duapps.search.ui.view;

import android.support.v4.view.PagerAdapter;

/** The base of the search UI's card pagers: a ViewPager adapter. */
public abstract class BaseCardPagerAdapter extends PagerAdapter {
}
