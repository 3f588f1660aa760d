/*
 * Fetches the server config and copies its thirteen named values into the evvizaConfig columns of
 * the same names, then stamps the configCycle connect time on success.
 */
package com.evviza.sdk.datas;

import android.content.Context;

import com.evviza.sdk.utils.DBOpenHelper;

/**
 * Loads the push, reward and video settings of evvizaConfig.
 */
public class Controller_ConfigQuery extends ControllerBase {

	private static Controller_ConfigQuery instance;

	public static synchronized Controller_ConfigQuery instance(Context c) {
		if (instance == null)
			instance = new Controller_ConfigQuery(c);
		return instance;
	}

	private Controller_ConfigQuery(Context c) {
		super(c);
	}

	public boolean request(DBOpenHelper db) {
		// Any of these keys missing from the answer fails the whole update, and the call returns
		// false.
		return storeConfig(db, query("ConfigQuery"), "configCycle",
				"TimeOut", "TimeOutSecs", "FadeOut", "FadeOutSecs", "PushDefaultSound", "PushDefaultVibration",
				"PushDefaultLED", "PushExpFrom", "PushExpTo", "RewardPointDisplay", "VideoADExhauTime",
				"VideoRewardTime", "OnlyWifiReceive");
	}
}
