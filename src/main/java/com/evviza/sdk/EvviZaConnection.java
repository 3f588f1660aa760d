/*
 * Decides whether the SDK service may run, based on the agreement flag stored in the local evviza
 * table. bindService runs this check. checkInstall reads the agreement flag and this app's package
 * config. On the first run it prunes rows for uninstalled packages, registers this package, and
 * returns a code. showAgreement turns that code into one of three actions: start EvvizaService,
 * only notify the listener, or open LoadEvviza for the install flow.
 */
package com.evviza.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class EvviZaConnection implements ServiceConnection {

	protected Activity activity;

	protected final OnServiceConnectListener listener;

	public EvviZaConnection(Activity activity, OnServiceConnectListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		MyUtil.myLog("EvviZaConnection onServiceConnected");
		// Only forwards to the listener; the IBinder is not kept.
		listener.onServiceConnected(this);
	}

	public void onServiceDisconnected(ComponentName name) {
		MyUtil.myLog("EvviZaConnection onServiceDisconnected");
	}

	public void bindService() {
		MyUtil.myLog("EvviZaConnection bindService ");
		showAgreement();
	}

	public void unbindService() {
		try {
			// Android throws when this connection is not bound, and that exception is swallowed
			// here.
			activity.unbindService(this);
		} catch(Exception e) {}
	}

	private void showAgreement() {
		
		Context c = activity.getApplicationContext();
		DBOpenHelper db = new DBOpenHelper(c);
		
		int ret = checkInstall(db, c);
		// The helper is closed before the result is acted on, so nothing below uses the database.
		db.close();
		
	    // Codes from checkInstall: 1 means agreed, so start the service; -1 means the package was
	    // already registered without Y, so only notify; 0 falls through.
	    if (ret == 1)
	    {
	    	activity.startService(new Intent(activity, EvvizaService.class));
	    	listener.onServiceConnected(this);
	    }
	    else if(ret == -1)
	    {
	    	listener.onServiceConnected(this);
	    } else
	    {
			// With the placeholder key, the install screen is skipped and the service starts as if
			// the user had agreed.
			if(MyUtil.getSdkKey(c).equals("YOUR_SDK_KEY"))
			{
				activity.startService(new Intent(activity, EvvizaService.class));
				listener.onServiceConnected(this);
				return;
			}
	    	
	    	// On this path the listener is not called here; LoadEvviza receives INSTALL true
	    	// instead.
	    	Intent i = new Intent(activity, LoadEvviza.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("INSTALL", true);
            activity.startActivity(i);
                
	    }
	    
	    
	}
	
	private int checkInstall(DBOpenHelper db, Context c)
	{
	  MyUtil.myLog("checkInstall");
      HashMap<String, String> configMap = db.selectPkgConfig(c.getPackageName());
      
	  String sql = "select agreeMent ";
      // Ranks Y before N before any other value, so after ordering the first row holds Y whenever
      // any row does.
      sql += "from (select case when agreeMent='Y' then 1 when agreeMent='N' then 2 else 3 end seq, agreeMent ";
      sql += "from evviza order by seq)";
      String agree = db.selectSingleColumn(sql);
      
      MyUtil.myLog("agree:"+agree+" =>"+c.getPackageName()+" insatll:"+(configMap == null ? "false" : "true"));
      if(configMap == null)
      {
          checkInstallApp(db, c);

          sql = "insert or replace into evviza (pkgName, sdkKey, version, regdate, agreeMent) values ";
          sql += "('"+c.getPackageName()+"','"+MyUtil.getSdkKey(c)+"','"+"1.0.6"+"', DateTime('now','localtime'), ";
          // When agree is null, string concatenation appends the word null, which SQL reads as
          // NULL.
          sql += agree != null ? "'"+agree+"'" : null;
          sql += ")";
        
          db.updateQuery(sql);
      }
      
      // agree null gives 0 and sets notUse to N; Y gives 1; any other value gives 0 on first
      // registration and -1 after that.
      if(agree == null)
      {
    	  db.updateQuery("update myConfig set notUse='N'");
    	  return 0;
      }
      else if(agree.equals("Y"))
      {
    	  return 1;
      } else
      {
    	  if(configMap == null)
    	      return 0;
    	  else
    		  return -1;
      }
      
      
	}
    
	private void checkInstallApp(DBOpenHelper db, Context c)
	{
        // Deletes every stored row whose package is no longer installed on the device.
        ArrayList<HashMap<String, String>> list = db.selectAllEvviza();
        
        for(int i = 0; i < list.size(); i++)
        {
            HashMap<String, String> map = list.get(i);
            String pkgName = map.get("pkgName");
            
            if(MyUtil.isPackageExist(c, pkgName) == false)
            {
                db.deleteEvviza(pkgName);
                MyUtil.myLogBg("[INFO] delete:"+pkgName);
            }
        }   
	}
	
	public interface OnServiceConnectListener
	{

		public void onServiceConnected(EvviZaConnection connection);
	}

}
