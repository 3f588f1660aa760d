/*
 * Shows one of several menu panels, chosen by the TYPE int extra, in a 630dp-wide window pinned to
 * the bottom-left, and passes the back key to the panels that need it. A database helper is opened
 * in onCreate, closed and cleared in onStop, and opened again in onStart, so it is held only while
 * the activity is visible. The alarm, order and time panels also receive that helper; the others
 * get only the bitmap helper.
 */
package com.evviza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.evviza.sdk.extui.LeftView;
import com.evviza.sdk.extui.MenuAlarmView;
import com.evviza.sdk.extui.MenuCashView;
import com.evviza.sdk.extui.MenuOrderView;
import com.evviza.sdk.extui.MenuQnAView;
import com.evviza.sdk.extui.MenuQuickView;
import com.evviza.sdk.extui.MenuTimeView;
import com.evviza.sdk.extui.MenuEvvizaView;
import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

public class MenuActivity extends Activity {
	public DBOpenHelper mDB;
	private int menuType;
	
	private LinearLayout layout;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    
        Intent recvIntent = getIntent();
        // An intent with no extras closes the activity before any panel is built. If extras exist
        // but lack TYPE, the order panel is used.
        if(recvIntent == null || recvIntent.getExtras() == null){
        	finish();
        	return;
        }
        
        Context c 	= getApplication();
        mDB 		= new DBOpenHelper(c);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        MyBitmap bitmap = new MyBitmap(c, dm);
        // The window attributes are set before setContentView: bottom-left gravity and a width of
        // 630dp converted to pixels.
        getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.LEFT;
        getWindow().getAttributes().width 	= MyUtil.DPtoPX(c, 630);
        
        menuType = recvIntent.getIntExtra("TYPE", LeftView.DEF_ID_INDEX);
        
        switch(menuType){
        case LeftView.DEF_ID_ALARM: // alarm
        	setContentView(layout = new MenuAlarmView(this, bitmap, mDB));
        	break;
        	
        case LeftView.DEF_ID_INDEX: // order
        	setContentView(layout = new MenuOrderView(this, bitmap, mDB));
        	break;
        	
        case LeftView.DEF_ID_TIME: // time
        	setContentView(layout = new MenuTimeView(this, bitmap, mDB));
        	break;
        	
        case LeftView.DEF_ID_QNA: // cs
        	setContentView(layout = new MenuQnAView(this, bitmap));
        	break;
        	
        case LeftView.DEF_ID_WINKLE: // infomation
        	setContentView(layout = new MenuEvvizaView(this, bitmap));
        	break;
        	
        case LeftView.DEF_ID_QUICK: // quick refill
        	setContentView(layout = new MenuQuickView(this, bitmap));
        	break;
        	
        case LeftView.DEF_ID_CASH: // cash info
        	setContentView(layout = new MenuCashView(this, bitmap));
        	break;
        	
        	default:
        		// An unknown TYPE finishes the activity with result code 1 and no content.
        		setResult(1);
        		finish();
        		return;
        }
    }
    
    @Override
    protected void onStart() {
    	// onCreate has already made the helper, so this only recreates it after onStop has closed
    	// it and set it to null.
    	if (mDB == null)
    		mDB = new DBOpenHelper(this.getApplicationContext());
    	super.onStart();
    }
    @Override
    protected void onStop() {
    	mDB.close();
    	mDB = null;
    	super.onStop();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		switch(menuType){
    		case LeftView.DEF_ID_ALARM: // alarm
    			((MenuAlarmView) layout).pressBack();
    			break;
    			
    		case LeftView.DEF_ID_INDEX: // order
    			((MenuOrderView) layout).pressBack();
    			break;
    			
    		case LeftView.DEF_ID_TIME: // time
    			// When pressBack returns false, the method returns false without calling super, so
    			// the default back handling that would close this activity does not run.
    			if(!((MenuTimeView) layout).pressBack())
    				return false;
    			break;
    			
    		case LeftView.DEF_ID_QNA: // cs
    		case LeftView.DEF_ID_WINKLE: // infomation
    		case LeftView.DEF_ID_QUICK: // quick refill
    		case LeftView.DEF_ID_CASH: // cash info
    			// These panels have no back handling of their own; result 1 is set before the
    			// default handling closes the activity.
    			setResult(1);
    			break;
    		}
    	}
    	    	
    	// For the alarm and order panels, the default back handling still runs after their
    	// pressBack.
    	return super.onKeyDown(keyCode, event);
    }
}
