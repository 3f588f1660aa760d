package com.evviza.sdk.viewpager;

/**
 * The adapter that VerticalViewPager takes: support-v4's PagerAdapter under this package.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
