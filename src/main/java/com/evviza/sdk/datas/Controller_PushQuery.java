/*
 * Fetches the push list and hands each push to insertPushData, along with its service-info flag,
 * type, ID and a comma-joined page list. It then stamps the pushCycle connect time. EvvizaService
 * calls it on start and whenever the push cycle is due.
 */
package com.evviza.sdk.datas;

import android.content.Context;

import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the pushes into pushList; a push's guide pages are kept as one comma-separated list.
 */
public class Controller_PushQuery extends ControllerBase {

	private static Controller_PushQuery instance;

	public static synchronized Controller_PushQuery instance(Context c) {
		if (instance == null)
			instance = new Controller_PushQuery(c);
		return instance;
	}

	private Controller_PushQuery(Context c) {
		super(c);
	}

	public boolean request(DBOpenHelper db) {
		JSONObject ret = query("PushQuery");
		if (ret == null)
			return false;

		try {
			JSONArray list = ret.getJSONArray("PushList");
			for (int i = 0; i < list.length(); i++) {
				JSONObject push = list.getJSONObject(i);
				// optJSONArray gives null when the list is absent, so that push stores an empty
				// page list. Pages ["a","b"] become "a,b".
				JSONArray pages = push.optJSONArray("ServiceInfoPageList");
				String pageList = "";
				for (int k = 0; pages != null && k < pages.length(); k++)
					pageList += (k == 0 ? "" : ",") + pages.getString(k);

				// A missing ServiceInfoFlag is stored as N, and a missing type or ID as empty
				// strings.
				db.insertPushData(push, push.optString("ServiceInfoFlag", "N"), push.optString("ServiceInfoType"),
						push.optString("ServiceInfoID"), pageList);
			}
			db.updateConnectTime("pushCycle");
			return true;
		} catch (Exception e) {
			MyUtil.printStackTrace(e);
			return false;
		}
	}
}
