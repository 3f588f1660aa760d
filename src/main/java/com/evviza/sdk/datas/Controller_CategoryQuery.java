/*
 * Fetches the category tree and writes each category, and each of its sub-categories, into the
 * local tables in one pass over the answer. It then stamps the categoryCycle connect time. One
 * lazily made instance is shared, and it keeps only the application context.
 */
package com.evviza.sdk.datas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the server's categories; a sub-category seen for the first time gets flag 'N', so the
 * new-interests alert shows it once.
 */
public class Controller_CategoryQuery extends ControllerBase {

	private static Controller_CategoryQuery instance;

	public static synchronized Controller_CategoryQuery instance(Context c) {
		if (instance == null)
			instance = new Controller_CategoryQuery(c);
		return instance;
	}

	private Controller_CategoryQuery(Context c) {
		super(c);
	}

	public boolean request(DBOpenHelper db) {
		JSONObject ret = query("CategoryQuery");
		if (ret == null)
			return false;

		try {
			SQLiteDatabase sql = db.openDatabase();
			JSONArray list = ret.getJSONArray("CategoryList");
			for (int i = 0; i < list.length(); i++) {
				JSONObject category = list.getJSONObject(i);
				Object categoryID = category.getString("CategoryID");
				sql.execSQL("insert or replace into category (categoryID, name) values (?,?)",
						new Object[] { categoryID, category.getString("CategoryName") });

				JSONArray subList = category.getJSONArray("SubCategoryList");
				for (int k = 0; k < subList.length(); k++) {
					JSONObject sub = subList.getJSONObject(k);
					Object[] args = new Object[] { sub.getString("SubCategoryName"), categoryID, sub.getString("SubCategoryID") };
					// Insert-or-ignore keeps an existing row and its flag, so only a sub-category
					// new to the table gets 'N'. The update below then refreshes the name for new
					// and old rows alike, reusing args in name, categoryID, subCategoryID order.
					sql.execSQL("insert or ignore into subCategory (name, categoryID, subCategoryID, flag) values (?,?,?,'N')", args);
					sql.execSQL("update subCategory set name=? where categoryID=? and subCategoryID=?", args);
				}
			}
			// Reached only when every item parsed. A missing key throws to the catch: rows written
			// so far stay, but the connect time is not stamped.
			db.updateConnectTime("categoryCycle");
			return true;
		} catch (Exception e) {
			MyUtil.printStackTrace(e);
			return false;
		}
	}
}
