/*
 * Wraps a PopupWindow holding a ListView into a drop-down menu whose rows show a white label and
 * an arrow icon. The constructor builds the window at once; setData must then supply the labels
 * before setTitle or showPopup reads them. showPopup anchors the list below a given view, and
 * tapping a row closes the window and reports the row index through OnPopupSpinnerListener.
 * backButtonPress may drop the window, in which case showPopup rebuilds it from the stored labels.
 */
package com.evviza.sdk.extui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

public class MyPopupSpinner {
	private PopupWindow popupWindow;
	private ListView listView;
	private OnPopupSpinnerListener listener;

	/**
	 * Labels for the list rows and for setTitle; null until setData runs.
	 */
	private String[] popupContents;
	
	private int nowPos;	

	private Activity activity;
	/**
	 * Both arrows are loaded once at 15 dp square and shared by every row.
	 */
	private Bitmap bitmapRight,bitmapDown;
	private MyBitmap bitmapUtil;
	public static interface OnPopupSpinnerListener{
		public void onSelected(int position);
	}
	public MyPopupSpinner(Activity activity, MyBitmap bitmapUtil, OnPopupSpinnerListener listener){
		this.activity=activity;
		this.bitmapUtil=bitmapUtil;
		this.listener=listener;
		
		createPopupWindow();
		
		int size= MyUtil.DPtoPX(activity.getApplicationContext(), 15);
		
		this.bitmapRight=this.bitmapUtil.getAssetsDrawableScale("smallMenu_arrow.png", size, size);
		this.bitmapDown=this.bitmapUtil.getAssetsDrawableScale("largeMenu_arrow.png", size, size);
	}
	public void setData(String[] data){
		// Logs each entry with its index, for example >>0:Home for a first label of Home.
		for(int i=0;i<data.length;i++)
			MyUtil.myLog(">>"+i+":"+data[i]);
			
		popupContents= data;
		// Each call makes a new adapter, so calling setData again replaces the whole list.
		ArrayAdapter<String> adapter = createAdapter(popupContents);
		this.listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}
	/**
	 * position must be a valid index into the array last given to setData; it is also stored as
	 * the current position.
	 */
	public void setTitle(int position,TextView textview){
		nowPos=position;
		textview.setText(popupContents[position]);
	}
	public PopupWindow createPopupWindow() {
		Context context=activity.getApplicationContext();
		popupWindow = new PopupWindow(activity);

		listView = new ListView(context);

		bitmapUtil.setBackgroundNineImageAsset(listView, "box.9.png");
		listView.setOnItemClickListener(new DropdownOnItemClickListener());	
		
		// Pressed rows fill with solid green and every other state is transparent, so no default
		// highlight shows.
		StateListDrawable  selector = new StateListDrawable( );
		selector.addState( new int[]{ android.R.attr.state_pressed }, 
				new ColorDrawable(0xff9ED136));
		selector.addState( new int[]{ -android.R.attr.state_pressed }, 
				new ColorDrawable(0x00000000));
		listView.setSelector(selector); 
		
		listView.setDividerHeight(0);
		listView.setPadding(0, MyUtil.DPtoPX(context, 17), 0, MyUtil.DPtoPX(context, 17));
		
		// Width is fixed at 165 dp, while the height follows the rows.
		popupWindow.setWidth(MyUtil.DPtoPX(context, 165));
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listView);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// A non-null background, together with setOutsideTouchable, is what lets a PopupWindow
		// close on an outside touch on older platform levels.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v != listView) // listview가 아닌 뷰의 터치는 가로채지 않음
					return false;
				popupWindow.dismiss();
				return true;
			}
		});
		return popupWindow;
	}
	
	/**
	 * Consumes the back press only while the popup is showing. The field is then set to null, and
	 * showPopup builds the popup again with the same rows.
	 */
	public boolean backButtonPress(){
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			return true;
		}
		return false;
	}
	
	public void showPopup(View v){
		// The window is null only after backButtonPress; the rebuild also needs setData, because
		// the new ListView starts without an adapter.
		if(popupWindow == null) { createPopupWindow(); setData(popupContents); }
		popupWindow.showAsDropDown(v, 0, 0);
	}

	private ArrayAdapter<String> createAdapter(String[] contents) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_list_item_1, contents) {
			class ViewHolder {
				LinearLayout rowLayout;
				LinearLayout layout;
				TextView textView;
				ImageView icon;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				Context context=getContext();
								
				// Row views are built only when no recycled view is given, and the holder is
				// stored as the view's tag; a reused row only has its text and icon refreshed
				// below.
				if (convertView == null) {
					holder = new ViewHolder();
					holder.rowLayout=new LinearLayout(context);
					
					holder.layout= new LinearLayout(context);
					holder.layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

					holder.icon=new ImageView(context);
					holder.icon.setId(998);
					holder.icon.setPadding(MyUtil.DPtoPX(context, 11), 0, MyUtil.DPtoPX(context, 10), 0);

					holder.textView = new TextView(context);

					holder.layout.setOrientation(LinearLayout.HORIZONTAL);
					holder.layout.addView(holder.textView);
					
					holder.layout.addView(holder.icon);
					
					LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(context,60));
					holder.rowLayout.addView(holder.layout, param);
					holder.rowLayout.setGravity(Gravity.CENTER);
					convertView = holder.rowLayout;
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.layout.setTag(position);
				holder.textView.setTag(position);

				holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				holder.textView.setTextColor(0xffffffff);
				// Text comes from popupContents, the same array that setData passed to this
				// adapter.
				holder.textView.setText(popupContents[position]);
				
				// Row 0 gets the down arrow and every later row the right arrow; with three
				// labels, rows 1 and 2 both show the right arrow.
				if(position==0)
					holder.icon.setImageBitmap(bitmapDown);
				else
					holder.icon.setImageBitmap(bitmapRight);
				
				return convertView;
			}
		};
		return adapter;
	}
	
	
	private class DropdownOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// A 10 ms fade-in gives the tapped row a brief flash as the window closes.
			Animation blink = AnimationUtils.loadAnimation(v.getContext(),android.R.anim.fade_in);
			blink.setDuration(10);
			v.startAnimation(blink);
			
			// The window is dismissed before the listener runs, so the callback sees the menu
			// already closed.
			popupWindow.dismiss();
			listener.onSelected(position);
		}

	}
	
	
	
}
