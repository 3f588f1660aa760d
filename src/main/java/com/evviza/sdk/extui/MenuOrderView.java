/*
 * Builds a screen where the user reorders their categories by dragging, and saves the new order
 * when leaving. The constructor stacks a title row, a divider, a hint text and a drag-enabled list
 * whose rows come from mDB.selectMyCategoryOrders(); each row map is read through its "name" and
 * "categoryID" keys. The list's drop callback moves the dragged row inside the adapter, which
 * remembers the starting index of every name. On back, pressBack compares current positions
 * against those starting indexes, writes the changed positions to the database and picks the
 * activity result, so it must run before the activity finishes.
 */
package com.evviza.sdk.extui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evviza.sdk.dragndrop.DynamicListView;
import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuOrderView extends LinearLayout {

	private Activity activity;
	private MyBitmap bitmapUtil;
	/**
	 * Used at build time to load the category rows and again in pressBack to write back the
	 * reordered positions.
	 */
	private DBOpenHelper mDB;

	public MenuOrderView(Activity pActivity, MyBitmap pBitmapUtil, DBOpenHelper pDBOpenHelper) {
		// Views are created on the application context. The activity is kept so the back button
		// can set a result and finish, and so the list view can be built on it.
		super(pActivity.getApplicationContext());
		activity = pActivity;
		Context context = pActivity.getApplicationContext();
		bitmapUtil = pBitmapUtil;
		mDB = pDBOpenHelper;
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		bitmapUtil.setBackgroundNineImageAsset(rootLayout, "bg_setting.9.png");
		LayoutParams param = MyUtil.getLinearLayoutParam(LinearLayout.VERTICAL);
		param.topMargin = MyUtil.DPtoPX(context, 96);
		addView(rootLayout, param);
		// -- add row 1
		rootLayout.addView(getTitleRow(context));
		// -- add bar
		ImageView imgBar = new ImageView(context);
		bitmapUtil.setBackgroundNineImageAsset(imgBar, "divider_horizontal1.9.png");
		rootLayout.addView(imgBar, new LayoutParams(LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(context, 4)));
		// add desc
		rootLayout.addView(descView(context), MyUtil.getLinearLayoutParam(2));
		// add category layout
		addCategoryLayout(context, rootLayout, mDB);
		LinearLayout blankLayout = new LinearLayout(context);
		rootLayout.addView(blankLayout, MyUtil.getLinearLayoutParam(LinearLayout.VERTICAL, 1));
	}

	/**
	 * 뒤로가기 누를 경우 실행되는 부분
	 * 
	 */
	public void pressBack() {
		// Relies on adapter, which the constructor always creates through addCategoryLayout. When
		// rows were rewritten, the caller gets result code 2 with the extra "RET" set to "1";
		// otherwise it gets result code 1 with no data. This method only sets the result, and the
		// click handler finishes the activity afterwards.
		int ret = adapter.getUpdateSql(mDB);
		if (ret == 1) {
			Intent intent = new Intent();
			intent.putExtra("RET", "1");
			activity.setResult(2, intent);
		} else activity.setResult(1);
	}

	private View getTitleRow(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = MyUtil.DPtoPX(context, 60);
		// add back btn
		ImageView btnBack = new ImageView(context);
		bitmapUtil.setImageAsset(btnBack, "ic_menu_back_normal.png", padding, padding);
		btnBack.setId(99);
		LayoutParams param = MyUtil.getLinearLayoutParam(-1);
		// The margins are asymmetric: 25 on the left, 28 on top, 35 on the right and 25 on the
		// bottom.
		param.setMargins(MyUtil.DPtoPX(context, 25), MyUtil.DPtoPX(context, 28), MyUtil.DPtoPX(context, 35), MyUtil.DPtoPX(context, 25));
		layout.addView(btnBack, param);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// pressBack runs first so the database writes and the result are in place before
				// the activity ends.
				pressBack();
				activity.finish();
			}
		});
		// End back btn

		TextView textView = new TextView(context);
		textView.setText("화면순서변경");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		textView.setTextColor(0xFF626262);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, MyUtil.getLinearLayoutParam(1));
		return layout;
	}

	private View descView(Context context) {
		LinearLayout bodyLayout = new LinearLayout(context);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		TextView textView = new TextView(context);
		textView.setText("관심 분야를 위, 아래로 이동하면 화면의 순서가 변경됩니다.");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		textView.setTextColor(0xFF707070);

		LayoutParams params = MyUtil.getLinearLayoutParam(2);
		params.setMargins(MyUtil.DPtoPX(context, 45), MyUtil.DPtoPX(context, 40), MyUtil.DPtoPX(context, 45), MyUtil.DPtoPX(context, 82));
		bodyLayout.addView(textView, params);
		return bodyLayout;
	}

	/**
	 * Assigned in setListViewController during construction. It is read by the drop listener and
	 * by pressBack.
	 */
	private DragNDropAdapter adapter;

	/**
	 * 분야 setting
	 */
	private void addCategoryLayout(Context context, LinearLayout rootLayout, DBOpenHelper mDB) {
		// Each row map carries "name" and "categoryID". The adapter keeps this same list object,
		// and swap reorders it in place.
		ArrayList<HashMap<String, String>> arr = mDB.selectMyCategoryOrders();
		// setListViewController returns the TouchListView typed as a View, which is why the
		// ListView casts follow.
		View listView = setListViewController(context, arr);
		listView.setId(1);
		((ListView) listView).setDivider(new PaintDrawable(Color.TRANSPARENT));
		((ListView) listView).setDividerHeight(MyUtil.DPtoPX(context, 18));
		((ListView) listView).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		LayoutParams param = MyUtil.getLinearLayoutParam(2);
		param.gravity = Gravity.TOP;
		param.setMargins(MyUtil.DPtoPX(context, 79), 0, MyUtil.DPtoPX(context, 79), 0);
		rootLayout.addView(listView, param);
	}

	private View setListViewController(Context context, ArrayList<HashMap<String, String>> list) {
		// An empty list only shows a short toast. The list and adapter are still built, so
		// pressBack works with zero rows.
		if (list.size() < 1) Toast.makeText(context, "관심 분야가 없습니다.", Toast.LENGTH_SHORT).show();
		TouchListView tlv = new TouchListView(activity, null);
		adapter = new DragNDropAdapter(activity, list);

		tlv.setAdapter(adapter);
		// A drop is routed to adapter.swap. The remove listener is registered but has an empty
		// body.
		tlv.setDropListener(onDrop);
		tlv.setRemoveListener(onRemove);

		return tlv;
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor wires it into the list. The from and to values are row positions reported by the
	 * list on drop.
	 */
	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			MyUtil.myLog("Swap " + from + ":" + to);
			adapter.swap(from, to);
		}
	};

	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
		@Override
		public void remove(int which) {
		}
	};

	/**
	 * TOUCH리스트의 내부 adapter 크래스
	 * 
	 */
	private final class DragNDropAdapter extends BaseAdapter implements DynamicListView.SwappableListAdapter {
		/**
		 * The database rows in their current display order. This list is rebuilt by swap.
		 */
		private ArrayList<HashMap<String, String>> mList;
		/**
		 * Maps each name to its starting index and is never changed after construction. It serves
		 * both as the stable item id and as the baseline getUpdateSql uses to detect moved rows.
		 */
		private HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

		public DragNDropAdapter(Context context, ArrayList<HashMap<String, String>> content) {
			mList = content;
			for (int i = 0; i < content.size(); i++) {
				HashMap<String, String> map = mList.get(i);
				mIdMap.put(map.get("name"), i);
			}
		}

		public int getCount() {
			// A null list counts as zero rows.
			return (mList == null) ? 0 : mList.size();
		}

		private String getValue(int position) {
			HashMap<String, String> map = mList.get(position);
			return map.get("name");
		}

		@Override
		public String getItem(int position) {
			// The position -1 yields null instead of reaching the list.
			if (position == -1) return null;
			return getValue(position);
		}

		@Override
		public long getItemId(int position) {
			// Out-of-range positions give -1. Otherwise the id is the row's starting index, so an
			// item keeps its id as it moves. For example, after moving A from 0 to 2, getItemId(2)
			// is 0, which matches hasStableIds returning true.
			if (position < 0 || position >= mList.size()) return -1;
			String item = getItem(position);
			return mIdMap.get(item).intValue();
		}

		class ViewHolder {
			LinearLayout layout;
			LinearLayout itemLayout;
			TextView textIndex;
			TextView textView;
			ImageView imageView;
		}

		/**
		 * Builds a row's views only when there is no recycled view, caching them in a ViewHolder
		 * through setTag. Every call rebinds the number and the name, so the numbering always
		 * follows the current position.
		 */
		public View getView(int position, View convertView, final ViewGroup parent) {
			final Context context = parent.getContext();
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				holder.textIndex = new TextView(context);
				holder.textIndex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				holder.textIndex.setTextColor(0xFF707070);
				holder.textIndex.setTypeface(null, Typeface.BOLD);

				holder.textView = new TextView(context);
				holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				holder.textView.setTextColor(0xFF707070);
				holder.textView.setTypeface(null, Typeface.BOLD);
				holder.textView.setPadding(MyUtil.DPtoPX(context, 67), 0, 0, 0);

				holder.imageView = new ImageView(context);
				bitmapUtil.setImageAsset(holder.imageView, "btn_order_normal.png", MyUtil.DPtoPX(context, 13), MyUtil.DPtoPX(context, 33));
				holder.imageView.setPadding(0, 0, MyUtil.DPtoPX(context, 49), 0);
				// ADD Item
				holder.itemLayout = new LinearLayout(context);
				holder.itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				holder.itemLayout.setGravity(Gravity.CENTER_VERTICAL);
				bitmapUtil.setBackgroundNineImageAsset(holder.itemLayout, "btn4_normal.9.png");

				holder.itemLayout.addView(holder.textView, MyUtil.getLinearLayoutParam(1, 1));

				holder.itemLayout.addView(holder.imageView);

				holder.layout = new LinearLayout(context);
				holder.layout.setId(9999);
				holder.layout.setOrientation(LinearLayout.HORIZONTAL);
				holder.layout.setGravity(Gravity.CENTER_VERTICAL);
				holder.layout.addView(holder.textIndex);
				LayoutParams layoutParams = MyUtil.getLinearLayoutParam(1, 1);
				layoutParams.height = MyUtil.DPtoPX(context, 59);
				layoutParams.setMargins(MyUtil.DPtoPX(context, 31), 0, 0, 0);

				holder.layout.addView(holder.itemLayout, layoutParams);
				convertView = holder.layout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Positions are zero-based, so the first row shows "1.".
			holder.textIndex.setText(String.valueOf(position + 1) + ".");
			holder.textView.setText(getValue(position));

			return convertView;

		}

		// 필수
		@Override
		public boolean hasStableIds() {
			return true;
		}

		// 선택된 항목을 from 위치에서 to 위치로 옮김
		@Override
		public void swap(int from, int to) {
			// Copies the current order into tmp, clears mList and rebuilds it with the item at
			// from placed at to.
			ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < mList.size(); i++) {
				MyUtil.myLog(i + ":" + getValue(i));
				tmp.add(mList.get(i));
			}
			mList.clear();
			// Moving up, for example [A,B,C,D] with from 3 and to 1: the loop keeps A, then adds
			// D, then adds positions 1 to 3 while skipping 3, which gives [A,D,B,C].
			if (from > to) {
				// 1.
				for (int i = 0; i < to; i++) {
					mList.add(tmp.get(i));
				}
				// 2.
				mList.add(tmp.get(from));
				// 3. to 부터
				for (int i = to; i < tmp.size(); i++) {
					if (i == from) continue; // 선택된 것 제외
					else mList.add(tmp.get(i));
				}
			} else {
				// 1.
				for (int i = 0; i < from; i++) {
					// Moving down, for example [A,B,C,D] with from 0 and to 2: the loop gives B
					// and C, then A, then D, which is [B,C,A,D]. When from equals to, this branch
					// runs and the order stays unchanged.
					mList.add(tmp.get(i));
				}
				// 2. from 다음부터
				for (int i = from + 1; i <= to; i++) {
					mList.add(tmp.get(i));
				}
				// 3.
				mList.add(tmp.get(from));
				// 4. to 다음부터
				for (int i = to + 1; i < tmp.size(); i++) {
					mList.add(tmp.get(i));
				}
			}

			for (int i = 0; i < mList.size(); i++) {
				MyUtil.myLog(i + ":" + getValue(i));
				tmp.add(mList.get(i));
			}
			// Redraws the rows so each one shows its new number and name.
			this.notifyDataSetChanged();
		}

		/**
		 * 순서가 바뀐 항목의 UPDATE 문장을 생성, 실행하고 1을 리턴, 아니면 0
		 */
		public int getUpdateSql(DBOpenHelper mDB) {
			// For each position where the name's starting index differs from its current index,
			// the loop builds an update that sets orders to the one-based position. For example,
			// [A,B,C,D] reordered to [B,C,A,D] updates B to 1, C to 2 and A to 3, and skips D. It
			// runs every statement and returns 1, or returns 0 when nothing moved.
			boolean update = false;
			List<String> arrSql = new ArrayList<String>();
			for (int i = 0; i < mList.size(); i++) {
				HashMap<String, String> map = mList.get(i);
				if (mIdMap.get(getValue(i)) != i) {
					update = true;
					arrSql.add("update myCategory set orders=" + (i + 1) + " where categoryID=" + map.get("categoryID"));
				}
			}
			if (arrSql.size() > 0) {
				for (int i = 0; i < arrSql.size(); i++) {
					mDB.updateQuery(arrSql.get(i));
				}
				return 1;
			} else return 0;
		}
	}

}
