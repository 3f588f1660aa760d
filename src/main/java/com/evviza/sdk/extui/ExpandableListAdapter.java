/*
 * Feeds a category ExpandableListView from DataUnitMain. Each group row is a server category
 * header, and each child row packs up to three subcategories side by side, so child row r shows
 * subcategory indices 3r, 3r+1 and 3r+2. A subcategory cell shows a checkbox image and, on click,
 * adds or removes its key in DataUnitMain's own-category set, keeping its current state in the
 * view tag. Touching a header expands that group and swaps pressed and normal nine-patch
 * backgrounds; nowPos holds the group that getGroupView last drew as expanded.
 */
package com.evviza.sdk.extui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evviza.sdk.datas.DataUnitMain;
import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

/**
 * <b>카테고리 표현 Expandable Listview에 사용되는 Adapter<b>
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	// Context
	private Context mContext;

	// Data
	private DataUnitMain dataUnit;

	// ImageAsset 설정
	private MyBitmap bitmapUtil;

	// 현재 위치 저장
	private int nowPos;

	public ExpandableListAdapter(Context context, MyBitmap mb, DataUnitMain du) {
		this.mContext = context;
		this.bitmapUtil = mb;
		this.dataUnit = du;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return dataUnit.getServerSubCategoryValueByIndex(groupPosition, childPosition);
	}

	/**
	 * The child id is the row position, not a subcategory key, which matches hasStableIds
	 * returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Column 3개로 나눔
	 */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// convertView is not reused: a new row is built on every call, so each cell reads its
		// selected state from DataUnitMain again.
		LinearLayout par = new LinearLayout(mContext);
		par.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < 3; i++) {
			// Example: child row 2 covers subcategory indices 6, 7 and 8; a null or empty text at
			// any index becomes an empty spacer cell in getOneItem, so every row still holds three
			// cells.
			int childPos = childPosition * 3 + i;

			String childText = (String) getChild(groupPosition, childPos);
			int childKey = getChildKey(groupPosition, childPos);

			LinearLayout item = getOneItem(childText, childKey);

			par.addView(item, MyUtil.getLinearLayoutParam(1, 1));
		}

		convertView = par;
		return convertView;
	}

	/**
	 * 카테고리 한개를 반환
	 */
	private LinearLayout getOneItem(String childText, int childKey) {
		if (childText == null || childText.equals(""))
			return new LinearLayout(mContext);

		boolean sel = dataUnit.findMyCategory(childKey);

		ImageView img = new ImageView(mContext);
		setCheckBox(img, sel);

		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
		tv.setText(childText);

		LinearLayout item = new LinearLayout(mContext);
		// The subcategory key is stored as the view id so the click listener can pass it to
		// addMyCategory or delMyCategory.
		item.setId(childKey);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams para = MyUtil.getLinearLayoutParam(-1);
		para.height = MyUtil.DPtoPX(mContext, 75);

		item.addView(img, para);
		item.addView(tv);
		// The tag holds the cell's current Boolean selection; each click flips the tag instead of
		// querying DataUnitMain again.
		item.setTag(sel);

		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean sel = !(Boolean) v.getTag();
				v.setTag(sel);
				// Index 0 is the checkbox because the image was added to the cell before the text.
				ImageView img = (ImageView) ((ViewGroup) v).getChildAt(0);
				setCheckBox(img, sel);

				if (sel)
					dataUnit.addMyCategory(v.getId());
				else
					dataUnit.delMyCategory(v.getId());
			}
		});

		return item;
	}

	private void setCheckBox(ImageView img, boolean sel) {
		// The checkbox image is a 35dp square in both states.
		int wh = MyUtil.DPtoPX(mContext, 35);
		bitmapUtil.setImageAsset(img, (sel ? "checkbox_checked.png" : "checkbox_normal.png"), wh, wh);
	}

	// 하위 카테고리수 3 Column이면서 올림
	public int getChildrenCount(int groupPosition) {
		if (dataUnit == null)
			return 0;

		int cnt = dataUnit.getServerSubCategoryCount(groupPosition);
		// Rounds up to whole rows: 7 subcategories give ceil(7/3f) = 3 rows, the last holding one
		// item and two spacers; a null dataUnit gives 0.
		return (int) Math.ceil(cnt / 3.f);
	}

	public Object getGroup(int groupPosition) {
		return dataUnit.getServerCategoryValueByIndex(groupPosition);
	}

	public int getGroupCount() {
		return dataUnit.getServerCategoryCount();
	}

	private int getChildKey(int groupPosition, int childPosition) {
		return dataUnit.getServerSubCategoryKeyByIndex(groupPosition, childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 상위 카테고리
	 */
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		// Header rows are recycled: the title TextView is created only for a new row, with id
		// 9999, and found again by that id on reuse.
		if (convertView == null) {
			LinearLayout item = new LinearLayout(mContext);

			TextView tv = new TextView(mContext);
			tv.setId(9999);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

			LinearLayout.LayoutParams para = MyUtil.getLinearLayoutParam(2);
			para.height = MyUtil.DPtoPX(mContext, 58);
			item.addView(tv, para);

			convertView = item;
		}

		TextView tv = (TextView) convertView.findViewById(9999);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setText(headerTitle);

		// The position is reset on every bind because a recycled header can move to another group;
		// the touch listener reads it back from this tag.
		tv.setTag(groupPosition);
		if (isExpanded) {
			bitmapUtil.setBackgroundNineImageAsset(tv, "bg_titcategory_pressed.9.png");
			// nowPos ends up holding the group of the last header drawn as expanded, which
			// ACTION_UP compares against.
			nowPos = groupPosition;
		} else {
			bitmapUtil.setBackgroundNineImageAsset(tv, "bg_titcategory_normal.9.png");
		}

		tv.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bitmapUtil.setBackgroundNineImageAsset(v, "bg_titcategory_pressed.9.png");
					// Consuming ACTION_DOWN makes the view keep getting the matching UP or CANCEL
					// for this gesture.
					return true;

				case MotionEvent.ACTION_UP:
					int _groupPosition = Integer.parseInt(v.getTag() + "");

					// A header other than the recorded expanded group falls back to the normal
					// background when released.
					if (nowPos != _groupPosition) {
						bitmapUtil.setBackgroundNineImageAsset(v, "bg_titcategory_normal.9.png");
					}

					// The parent is cast to ExpandableListView; expandGroup only opens a group, so
					// touching an open header leaves it open.
					ExpandableListView mExpandableListView = (ExpandableListView) parent;
					mExpandableListView.expandGroup(_groupPosition);
					break;

				case MotionEvent.ACTION_CANCEL:
					if (!isExpanded) {
						bitmapUtil.setBackgroundNineImageAsset(v, "bg_titcategory_normal.9.png");
					}
					break;
				}
				return false;
			}
		});

		return convertView;
	}

	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
