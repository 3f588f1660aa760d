package com.evviza.sdk.datas;

import android.content.Context;

import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyUtil;

import org.json.JSONObject;

/**
 * What the five loaders share: the request to the content service and the store into
 * evvizaConfig.
 */
abstract class ControllerBase {

	protected final Context mContext;

	protected ControllerBase(Context c) {
		// The application context is kept because the subclasses are process-wide singletons that
		// outlive any activity.
		mContext = c.getApplicationContext();
	}

	/* 공통 헤더를 보내고 응답 JSON 을 돌려줌, 실패시 null */
	protected JSONObject query(String name) {
		try {
			// The body is the common header alone. A null answer or text that is not a JSON object
			// gives null.
			String ret = HttpRequestUtils.request("http://api.contentservice.example/xml/sdk/" + name + ".php",
					MyUtil.getHeaderCommon(mContext).toString());
			return ret == null ? null : new JSONObject(ret);
		} catch (Exception e) {
			MyUtil.printStackTrace(e);
			return null;
		}
	}

	/* 응답의 같은 이름 값들로 evvizaConfig 갱신, 접속시간 기록 */
	protected boolean storeConfig(DBOpenHelper db, JSONObject json, String connectKey, String... columns) {
		if (json == null)
			return false;
		try {
			String sql = "update evvizaConfig set ";
			Object[] args = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				// Column names go into the SQL text and only values are bound. For "A","B" this
				// gives "update evvizaConfig set A=?, B=?".
				sql += (i == 0 ? "" : ", ") + columns[i] + "=?";
				// A column missing from the response throws, so nothing is written and the connect
				// time stays as it was.
				args[i] = json.getString(columns[i]);
			}
			db.openDatabase().execSQL(sql, args);
			db.updateConnectTime(connectKey);
			return true;
		} catch (Exception e) {
			MyUtil.printStackTrace(e);
			return false;
		}
	}
}
