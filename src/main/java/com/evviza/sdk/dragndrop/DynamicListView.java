package com.evviza.sdk.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose rows change places; its adapter swaps two rows on request.
 */
public class DynamicListView extends ListView {

	/**
	 * Implemented by the adapter; from and to are adapter positions.
	 */
	public interface SwappableListAdapter {
		void swap(int from, int to);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
