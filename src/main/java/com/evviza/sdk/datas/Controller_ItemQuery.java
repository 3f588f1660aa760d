/*
 * Fetches the refresh settings and stores BaseTime, itemQuery and the four cycle columns into
 * evvizaConfig, then stamps the itemQuery connect time.
 */
package com.evviza.sdk.datas;

import android.content.Context;

import com.evviza.sdk.utils.DBOpenHelper;

/**
 * Loads the refresh cycles of evvizaConfig, which checkCycleTime reads.
 */
public class Controller_ItemQuery extends ControllerBase {

	private static Controller_ItemQuery instance;

	public static synchronized Controller_ItemQuery instance(Context c) {
		if (instance == null)
			instance = new Controller_ItemQuery(c);
		return instance;
	}

	private Controller_ItemQuery(Context c) {
		super(c);
	}

	public boolean request(DBOpenHelper db) {
		// False when the request fails or any of the six keys is absent.
		return storeConfig(db, query("ItemQuery"), "itemQuery",
				"BaseTime", "itemQuery", "clientCycle", "configCycle", "categoryCycle", "pushCycle");
	}
}
