/*
 * Holds the main screen's data: the server's category and sub-category names read at construction,
 * the user's categories in page order, their chosen sub-categories, and the contents parsed from a
 * GetContentsList answer. Content lookups filter that list by the chosen sub-categories of one
 * category. Edits to the choice go to the working copy, which isMyCategoryChange compares with the
 * loaded choice. setData must run before getAllCategoryList, since contents stays null until then.
 */
package com.evviza.sdk.datas;

import android.content.Context;
import android.util.SparseArray;

import com.evviza.sdk.utils.DBOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen's data: the server's categories (the drawer), the user's chosen categories in
 * their page order, and the contents of GetContentsList.
 */
public class DataUnitMain {

	/**
	 * Category ID to name; the next field maps category ID to a map of sub-category ID to name.
	 */
	private SparseArray<String> serverCategory;
	private SparseArray<SparseArray<String>> serverSubCategory;

	/* 페이지 순서의 카테고리 */
	private ArrayList<Integer> myCategory = new ArrayList<Integer>();
	/* 불러올 때 선택되어 있던 서브카테고리, 그리고 사용자가 바꾸는 중인 선택 */
	private ArrayList<Integer> mySubCategory = new ArrayList<Integer>();
	private ArrayList<Integer> editSubCategory;

	private ArrayList<HashMap<String, String>> contents;

	public DataUnitMain(Context c) {
		DBOpenHelper db = new DBOpenHelper(c);
		serverCategory = db.selectCategory();
		serverSubCategory = db.selectSubCategory();

		for (HashMap<String, String> map : db.selectMyCategoryOrders())
			myCategory.add(Integer.valueOf(map.get("categoryID")));
		for (String id : db.getCursorDataStringList("select subCategoryID from myCategory"))
			mySubCategory.add(Integer.valueOf(id));
		db.close();

		// A copy, so edits leave mySubCategory as the baseline for isMyCategoryChange.
		editSubCategory = new ArrayList<Integer>(mySubCategory);
	}

	/* GetContentsList 응답 */
	public void setData(JSONObject json) throws Exception {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONArray array = json.getJSONArray("ContentsList");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = item.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, item.getString(key));
			}
			// Copied under a lower-case key, which the filters read. An item without SubCategoryID
			// throws, and the previous contents stay in place, because contents is assigned only
			// at the end.
			map.put("subCategoryID", item.getString("SubCategoryID"));
			list.add(map);
		}
		contents = list;
	}

	public boolean checkData() {
		return contents != null;
	}

	public int getMyCategoryCount() {
		return myCategory.size();
	}

	public int getMyCategoryId(int position) {
		return myCategory.get(position);
	}

	public int findMyCategoryIndex(int categoryID) {
		// An unknown category gives 0, the first page, rather than -1.
		return Math.max(0, myCategory.indexOf(categoryID));
	}

	/* 카테고리 안에서 선택된 서브카테고리 */
	private ArrayList<Integer> getMySubCategoryIds(int categoryID) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		SparseArray<String> subs = serverSubCategory.get(categoryID);
		// SparseArray keeps keys ascending, so the result follows sub-category ID order, not the
		// order in which they were chosen.
		for (int i = 0; subs != null && i < subs.size(); i++) {
			if (mySubCategory.contains(subs.keyAt(i)))
				ids.add(subs.keyAt(i));
		}
		return ids;
	}

	/**
	 * A new list each call: the contents of the category, or of its sub-category at subIndex
	 * (-1 for all of them).
	 */
	public ArrayList<HashMap<String, String>> getAllCategoryList(int categoryID, int subIndex) {
		ArrayList<Integer> subs = getMySubCategoryIds(categoryID);
		// subIndex picks one of the chosen sub-categories. With chosen IDs [3,7], subIndex 1 keeps
		// only 7; an index past the end throws.
		if (subIndex >= 0)
			subs = new ArrayList<Integer>(subs.subList(subIndex, subIndex + 1));

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> map : contents) {
			if (subs.contains(Integer.valueOf(map.get("subCategoryID"))))
				list.add(map);
		}
		return list;
	}

	/* 스피너 제목: 0 은 카테고리 전체, 그 뒤는 서브카테고리 */
	public String[] getSubCategoryTitles(int categoryIndex) {
		int categoryID = myCategory.get(categoryIndex);
		ArrayList<Integer> subs = getMySubCategoryIds(categoryID);

		// Slot 0 holds the category's own name, so spinner position p maps to subIndex p-1 in
		// getAllCategoryList. Two chosen sub-categories give three titles.
		String[] titles = new String[subs.size() + 1];
		titles[0] = serverCategory.get(categoryID);
		for (int i = 0; i < subs.size(); i++)
			titles[i + 1] = serverSubCategory.get(categoryID).get(subs.get(i));
		return titles;
	}

	public int getServerCategoryCount() {
		return serverCategory.size();
	}

	public String getServerCategoryValueByIndex(int index) {
		return serverCategory.valueAt(index);
	}

	private SparseArray<String> getServerSubCategory(int index) {
		// index is a position in serverCategory, which is ordered by category ID. A category with
		// no sub-categories gives an empty array instead of null.
		SparseArray<String> subs = serverSubCategory.get(serverCategory.keyAt(index));
		return subs == null ? new SparseArray<String>() : subs;
	}

	public int getServerSubCategoryCount(int index) {
		return getServerSubCategory(index).size();
	}

	/* 범위 밖은 null */
	public String getServerSubCategoryValueByIndex(int index, int subIndex) {
		SparseArray<String> subs = getServerSubCategory(index);
		return subIndex < subs.size() ? subs.valueAt(subIndex) : null;
	}

	/* 범위 밖은 -1 */
	public int getServerSubCategoryKeyByIndex(int index, int subIndex) {
		SparseArray<String> subs = getServerSubCategory(index);
		return subIndex < subs.size() ? subs.keyAt(subIndex) : -1;
	}

	public boolean findMyCategory(int subCategoryID) {
		return editSubCategory.contains(subCategoryID);
	}

	public void addMyCategory(int subCategoryID) {
		// Duplicates are never added, so the single remove in delMyCategory clears an ID fully.
		if (!editSubCategory.contains(subCategoryID))
			editSubCategory.add(subCategoryID);
	}

	public void delMyCategory(int subCategoryID) {
		// Boxed so that remove matches the value instead of treating the number as a list index.
		editSubCategory.remove(Integer.valueOf(subCategoryID));
	}

	/* 불러온 뒤 선택이 바뀌었으면 선택된 서브카테고리, 아니면 null */
	public List<Integer> isMyCategoryChange() {
		// Compared as sets, so the same choices in another order count as unchanged. The list
		// returned is the live working copy, not a snapshot.
		if (new HashSet<Integer>(editSubCategory).equals(new HashSet<Integer>(mySubCategory)))
			return null;
		return editSubCategory;
	}
}
