package com.evviza.sdk.datas;

import android.content.Context;

import com.evviza.sdk.utils.DBOpenHelper;

/**
 * Sends the client's header (key, package, version, phone, device and OS) to the server.
 */
public class Controller_SetClientInfo extends ControllerBase {

	private static Controller_SetClientInfo instance;

	public static synchronized Controller_SetClientInfo instance(Context c) {
		if (instance == null)
			instance = new Controller_SetClientInfo(c);
		return instance;
	}

	private Controller_SetClientInfo(Context c) {
		super(c);
	}

	public boolean request() {
		// Only success matters; the answer's content is not read.
		if (query("SetClientInfo") == null)
			return false;

		// A helper of its own is opened because no caller passes one; it is closed right after.
		DBOpenHelper db = new DBOpenHelper(mContext);
		db.updateConnectTime("clientCycle");
		db.close();
		return true;
	}
}
