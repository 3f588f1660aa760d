package com.evviza.sdk.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages move up and down: touches are turned on their side before the pager
 * sees them, and every page is drawn a page height lower instead of a page width to the right.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
		setOverScrollMode(OVER_SCROLL_NEVER);
		// Installs the wrapper even without a transformer, since the wrapper alone places the
		// pages vertically.
		setPageTransformer(false, null);
	}

	/**
	 * The given transformer works as if the pager were vertical; its translationY is added to
	 * the page's own vertical place.
	 */
	@Override
	public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
		super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Zeroed before the given transformer runs, so its translationY is added to zero
				// rather than to the offset left from the last frame.
				page.setTranslationY(0);
				if (transformer != null)
					transformer.transformPage(page, position);
				// Cancels ViewPager's own sideways placing: a page at position 1 sits one width to
				// the right and is moved one width back.
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getTranslationY() + position * page.getHeight());
			}
		});
	}

	/* 세로 이동을 가로 이동으로 바꿈 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Swaps the axes scaled to the view's size: on an 800 by 1280 pager, a touch at (800, 0)
		// becomes (0, 1280). Applying it twice gives the first point back.
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Swaps the point back, because an event the pager does not take goes on to its children,
		// which expect their real coordinates.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
