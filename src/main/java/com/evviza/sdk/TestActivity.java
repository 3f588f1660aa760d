package com.evviza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evviza.sdk.utils.MyUtil;

/**
 * A test screen with two buttons: one binds the SDK service, the other launches LoadEvviza.
 */
public class TestActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);
		
		Button btnConnect = new Button(getApplicationContext());
		Button btnRun = new Button(getApplicationContext());
		
		layout.addView(btnConnect);
		layout.addView(btnRun);
		
		btnConnect.setText("SDK connect");
		btnConnect.setPadding(10, 100, 10, 100);
		btnConnect.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The connection object is not kept anywhere. The callback only logs that the
				// service connected.
				EvviZaConnection connection = new EvviZaConnection(TestActivity.this, new EvviZaConnection.OnServiceConnectListener() {		
					@Override
					public void onServiceConnected(EvviZaConnection connection) {
						Log.d("CONNCT", "onServiceConnected");
					}
				});			
				connection.bindService();
			}
		});
		
		btnRun.setText("SDK RUN");
		btnRun.setPadding(10, 100, 10, 100);
		btnRun.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TestActivity.this.getApplicationContext(), LoadEvviza.class);
				// NEW_TASK is set along with CLEAR_TOP and SINGLE_TOP, so an existing
				// LoadEvviza is reused and anything above it is cleared. This test screen then
				// finishes.
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				TestActivity.this.startActivity(i);
				TestActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyUtil.myLog(">>onActivityResult " + requestCode + ":" + resultCode);
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
