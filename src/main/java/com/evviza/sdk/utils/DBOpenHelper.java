/*
 * Keeps one SQLite file at "<storage path>/DB/evviza.sqlite". It creates or migrates the schema by
 * comparing the file's stored version with nowVer. It then offers read and write helpers for the
 * package, config, category, push, timing, statistics and ad-history tables. Every query method
 * goes through the shared mDB handle, which the constructor opens and close() clears. After
 * close(), checkDB() or openDatabase() must run before any other call. Most methods build SQL
 * text, pass it to updateQuery, selectSingleColumn or a getCursor* helper, and turn failures into
 * log lines plus false, null or partial results.
 */
package com.evviza.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBOpenHelper {

	/**
	 * File name only; getDBFileName joins it to the storage directory.
	 */
	private static final String DbName = "evviza.sqlite";
	private SQLiteDatabase mDB;
	private Context mContext;

	/**
	 * Schema version stamped with setVersion. Raising it sends existing files through updateTable
	 * with their stored version, so updateTable needs a matching branch.
	 */
	private int nowVer = 3;
	
	public DBOpenHelper(Context context) {
		mContext = context;

		// mDB is always null here, so the database is opened on construction. It stays null if
		// storage is unavailable.
		if(mDB==null) {
			mDB = getWritableDatabase();
		}
	}

	/**
	 * Returns the cached handle when it is open and writable. Otherwise it opens or builds a new
	 * one. It does not store the result in mDB; callers assign it. Returns null when storage is
	 * missing, and returns whatever db it reached when a later step throws.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {

		if(mDB!=null && mDB.isOpen() && !mDB.isReadOnly()) {
			return mDB;
		}

		// Without storage no file path can be used, so the method gives up before touching the
		// file.
		if(!MyUtil.isStorage(true)) {
			MyUtil.myLog("[ERR] sdcard Not exists");
			return null;
		}

		SQLiteDatabase db = null;
		int oldVer = 0;
		String dbFile = getDBFileName();

		try {

			// Create or Open DB
			if(MyUtil.isFileExists(dbFile)) {
				try {
					db = openDatabase(dbFile);
				}catch(Exception e) {
					// An existing file that cannot be opened read-write is deleted and rebuilt
					// empty, so its stored rows are lost and its version becomes 0.
					File f = new File(dbFile);
					f.delete();
					db = createDatabase(dbFile);
				}
			}else {
				db = createDatabase(dbFile);
			}

			//  Check Version 
			oldVer = db.getVersion();
			// Version 0 means a new file and gets the full schema. Any other differing version is
			// migrated. Schema changes and the version stamp share one transaction, so a failure
			// leaves the old version in place and the next open retries.
			if(oldVer != nowVer) {
				db.beginTransaction();
				try {
					if(oldVer==0) {					
						createTable(db);
					}else{
						updateTable(db, oldVer, nowVer);
					}					
					db.setVersion(nowVer);	
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

		} catch (Exception e) {
			// The exception is only logged. The caller still receives db, which may be null or not
			// yet migrated.
			MyUtil.printStackTrace(e);
		}

		return db;
	}

	/**
	 * Reopens only when the handle is missing or closed. Unlike getWritableDatabase, it keeps an
	 * open read-only handle.
	 */
	public void checkDB() {
		if(mDB==null || !mDB.isOpen()) {
			mDB = getWritableDatabase();
		}		
	}

	/**
	 * Runs the query on the given db rather than mDB, so it works during migration. Returns false
	 * only when the query throws, for example on an unknown column. An empty result still gives
	 * true.
	 */
	public boolean checkColumn(SQLiteDatabase db, String sql) {

		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, null);
			if (cur!=null && cur.moveToFirst()) {
				cur.getString(0);
			}
		}catch(Exception e) {
			return false;
		}finally {
			if(cur!=null) cur.close();
		}
		return true;
	}
	
	private String getDBFileName() {
		String path = MyUtil.getStoragePath(mContext) + "/DB";
		// The directory is created before the path is returned, so openOrCreateDatabase can create
		// the file.
		MyUtil.makeDir(path);
		path = path + "/" + DbName;
		return path;
	}

	private SQLiteDatabase createDatabase(String dbFile) {
		// Creates the file when absent. This is the path taken for new and deleted files.
		return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}

	private SQLiteDatabase openDatabase(String dbFile) {
		// Fails on a missing or unreadable file instead of creating it. getWritableDatabase relies
		// on that to detect a broken file.
		return SQLiteDatabase.openDatabase(dbFile, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Runs only for version 0. The two seeding inserts are plain inserts, so running this again on
	 * a filled database would add duplicate or conflicting rows.
	 */
	private void createTable(SQLiteDatabase db) {
		MyUtil.myLog(" (DB)Create table!!");
		String sql = "";
		
		sql = "create table if not exists evviza "
				+ "(pkgName varchar primary key,"
				+ "sdkKey char(10),"
				+ "version varchar,"
				+ "regdate datetime,"
				+ "agreeMent char(1) default 'X',"
				+ "use char(1) default 'X')";
		db.execSQL(sql);
		
		sql = "create table if not exists evvizaConfig "
				+ "(id int default 1 primary key, "
				+ "BaseTime int,"
				+ "itemQuery int,"
				+ "clientCycle int,"
				+ "configCycle int,"
				+ "categoryCycle int,"
				+ "pushCycle int,"
				+ "TimeOut char(1) default 'N', "
				+ "TimeOutSecs int, "
				+ "FadeOut char(1) default 'N', "
				+ "FadeOutSecs int, "
				+ "PushDefaultSound char(1) default 'N',"
				+ "PushDefaultVibration char(1)  default 'N',"
				+ "PushDefaultLED int,"
				+ "PushExpFrom int default -1,"
				+ "PushExpTo int,"
				+ "RewardPointDisplay char(1) default 'N',"
				+ "shotCut char(1) default 'N',"
				+ "VideoADExhauTime int ,"
				+ "VideoRewardTime int,"
				+ "OnlyWifiReceive char(1) default 'N',"
				+ "showInfo char(1) default 'Y',"
				+ "sendInstall char(1) default '1',"
				+ "showCategory char(1) default 'Y')";
		db.execSQL(sql);
		// Seeds the single config row with id 1. This lets selectConfig return column defaults and
		// lets updateSendInstall find a row to change.
		db.execSQL("insert into evvizaConfig (id) values (1)");

		sql = "create table if not exists category " // 카테고리 목록
				+ "(categoryID int," 
				+ "name varchar," 
				+ "flag char(1) default 'O',"
				+ "primary key(categoryID) "
				+ ")";
		db.execSQL(sql);
		
		sql = "create table if not exists subCategory "// 서브카테고리 목록
				+ "(categoryID int ,"
				+ "subCategoryID int,"
				+ "name varchar, "
				+ "flag char(1) default 'O',"
				+ "primary key(categoryID, subCategoryID) "
				+ ")";
		db.execSQL(sql);

		sql = "create table if not exists myCategory "// 선택한 서브카테고리
				+ "(categoryID int ," 
				+ "subCategoryID int,"
				+ "orders int, " // 설정한 순서
				+ " primary key(categoryID, subCategoryID))";
		db.execSQL(sql);
	
		sql = "create table if not exists myConfig "// 푸시설정
				+ "(alarmEffect char(1) default 'S',"
				+ "timeoutSec int default 30,"
				+ "usePopup char(1) default 'Y',"
				+ "useWifi char(1) default 'N',"
				+ "notUse char(1) default 'X',"
				+ "applyTime char(1) default 'X',"
				+ "PushExpFrom char(4) default '2300',"
				+ "PushExpTo char(4) default '0700')";
		db.execSQL(sql);
		// myConfig has no key. This one row holds the defaults that getMyConfig reads as the first
		// row.
		db.execSQL("insert into myConfig (alarmEffect) values ('S')");


		// PushExpFrDate and PushExpToDate are twelve-digit year-to-minute strings. getPushData
		// compares them as text against the current time in the same format.
		sql = "create table if not exists pushList "// 전문의 push 항목
				+ "(PushExpFrDate char(12), "
				+ "PushExpToDate char(12), "
				+ "ContentsID varchar,"
				+ "ImageURL varchar,"
				+ "ContentsTitle varchar,"
				+ "SubCategoryID int,"
				+ "ContentsURL varchar,"
				+ "AppPkgName varchar,"
				+ "InfoProvider varchar,"
				+ "BriefAppInfo varchar,"
				+ "AppIconURL varchar, "
				+ "ADYorN char(1),"
				+ "ADID varchar,"
				+ "ADFullScreen char(1),"
				+ "ADType char(1),"
				+ "ADDisplayType char(1),"
				+ "ADContentsHeight int,"
				+ "ADContentsWidth int,"
				+ "ADURL  varchar,"
				+ "FlashADURL varchar,"
				+ "BigSizeVideoURL varchar,"
				+ "LandingPageURL varchar,"
				+ "RewardAmount varchar,"
				+ "show char(1),"
				+ "ServiceInfoFlag char(1), "
				+ "ServiceInfoType char(1), "
				+ "ServiceInfoID int, "
				+ "ServiceInfoPageList varchar, "
				+ "primary key(PushExpFrDate, PushExpToDate, ContentsID))";
		db.execSQL(sql);
		
		sql = " create table if not exists connectTime "	// 각 서버 접속시간 기록
				+ "(key varchar primary key,"
				+ "time datetime)";
		db.execSQL(sql);
		
		sql = "create table if not exists statShow " // SDK푸시, 앱내수신 등 노출 통계
				+ "(ViewTime varchar," 
				+ "ContentsID varchar," 
				+ "ContentsType char(1)," 
				+ "ActionType char(1),"
				+ "ADID varchar,"  
				+ "AppPkgName varchar," 
				+ "sendFlag char(1) default 'N',"
				+ "primary key (ViewTime, ActionType) "
				+ ")";
		// A row is keyed by its second-resolution view time plus action type, so two views of one
		// action in the same second collide.
		db.execSQL(sql);
		
		sql = "create table if not exists statInfoLink " // SDK 푸시 클릭 통계
				+ "(ClickTime varchar," 
				+ "ContentsID varchar," 
				+ "AppPkgName varchar,"
				+ "ContentsType char(1)," 
				+ "InstallOrExec char(1), "
				+ "sendFlag char(1) default 'N',"
				+ "primary key (ClickTime) "
				+ ")";
		db.execSQL(sql);
		
		sql = "create table if not exists statAd " // SDK 광고 통계
				+ "(ClickTime varchar," 
				+ "ContentsID varchar," 
				+ "AppPkgName varchar,"
				+ "ADID varchar,"  
				+ "RewardAmount int,"  
				+ "ADDisplayType char(1),"
				+ "ADType varchar,"   
				+ "ContentsType char(1), " 
				+ "ClickType char(1),"
				+ "sendFlag char(1) default 'N',"
				+ "primary key (ClickTime) "
				+ ")";
		db.execSQL(sql);
		
		sql = "create table if not exists adHistory "// 광고기록
				+ "(regDate datetime," 
				+ "adID varchar,"
				+ "ClickType char(1), "
				+ "primary key(regDate, ClickType)"
				+ ")";
		db.execSQL(sql);

		sql = "create table if not exists appInstall "// 앱설치 기록
				+ "(pkgName varchar primary key," 
				+ "ContentsID varchar," 
				+ "ContentsType char(1),"
				+ "regDate datetime," 
				+ "installDate datetime,"
				+ "sendFlag char(1) default 'N')";
		db.execSQL(sql);
		
		
		// No primary key, so each insertActiveApp call adds a row even for the same package and
		// hour.
		sql = "create table if not exists activeApp " // 앱 사용 통계
				+ "(regDate char(10)," 
				+ "pkgName varchar," 
				+ "flag char(1) default 'N')";
		db.execSQL(sql);

		
	}

	/**
	 * Handles only moves from version 1 or 2 to 3, adding the two tables introduced in version 3.
	 * Other version pairs change nothing, but getWritableDatabase still stamps the new version
	 * afterwards.
	 */
	public void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "";
		
		if ((oldVersion == 1 || oldVersion == 2) && newVersion == 3) {
			
			sql = "create table if not exists statShow " // SDK푸시, 앱내수신 등 노출 통계
					+ "(ViewTime varchar," 
					+ "ContentsID varchar," 
					+ "ContentsType char(1)," 
					+ "ActionType char(1),"
					+ "ADID varchar,"  
					+ "AppPkgName varchar," 
					+ "sendFlag char(1) default 'N',"
					+ "primary key (ViewTime, ActionType) "
					+ ")";
			db.execSQL(sql);
						
			sql = "create table if not exists activeApp " // 앱 사용 통계
					+ "(regDate char(10)," 
					+ "pkgName varchar," 
					+ "flag char(1) default 'N')";
			db.execSQL(sql);
			
		}
	}
	 
	public void insertActiveApp(String pkgName) {	
		
		// regDate is the local time as ten digits (year, month, day, hour), which fits char(10).
		String sql = "insert into activeApp (regDate, pkgName) values (" 
				+ "strftime('%Y%m%d%H', datetime('now', 'localtime')),'"
				+ pkgName + "' )"; 
		updateQuery(sql);
	}

	
	public void insert_AppInstall(String contentsID, String pkgName, String ContentsType) { // 설치 기록

		// Replacing on the pkgName key drops the old row. A repeat install for the same package
		// therefore resets installDate to null and sendFlag to its default 'N'.
		String sql = "insert or replace into appInstall (pkgName, ContentsID, ContentsType, regDate) values (";
		sql += "'" + pkgName + "', ";
		sql += "'" + contentsID + "',";
		sql += "'" + ContentsType + "',";
		sql += "datetime('now', 'localtime')" + ")";

		updateQuery(sql);
	}

	public boolean select_appInstall(String pkgName) {
		// A recorded regDate marks a known install start. Only then is installDate stamped, and
		// true is returned.
		String ret = selectSingleColumn("select regDate from appInstall where pkgName='" + pkgName + "'");
		if (ret != null) {
			
			// 설치 완료 업데이트
			updateQuery("update appInstall set installDate=datetime('now', 'localtime') where pkgName='" + pkgName + "'");	
			return true;
		}
		return false;
	}
	
	
	// 설치시작했고 완료는 설치후 한번만 넣으면 됨
	public boolean check_sendInstall(String pkgName) {
		// True unless the flag is exactly 'Y'. The column defaults to '1', so a new database
		// answers true until updateSendInstall runs. A missing row gives null, which also answers
		// true.
		String send = selectSingleColumn("select sendInstall from evvizaConfig");
		if (!"Y".equals(send)) return true;
		else return false;
	}
	
	public void updateSendInstall() {
		// Has no where clause, so it sets the flag on every config row; createTable seeds one.
		updateQuery("update evvizaConfig set sendInstall='Y'");	
	}

	public String selectSDKByPkgName(String pkgName) {
		// Returns the package's agreement flag ('X' by default), or null when the package has no
		// row.
		return selectSingleColumn("select agreeMent from evviza where pkgName='" + pkgName + "'");
	}

	public ArrayList<HashMap<String, String>> selectAllEvviza() {
		String sql = "select pkgName from evviza";
		return getCursorDataList(sql);
	}
	
	public boolean deleteEvviza(String pkgName) {
		updateQuery("delete from evviza where pkgName='" + pkgName + "'");
		return true;
	}
	
	public String selectMaxEvviza() {
		// Considers only agreed rows. Casting version to decimal makes "10" sort above "9", which
		// text ordering would not. Ties go to the latest regdate.
		return selectSingleColumn("select pkgName from evviza where agreeMent='Y' order by CAST(version as decimal) desc, regdate desc limit 1");
	}
	
	public boolean checkMaxPkg(Context c) {
		String maxPkgName = selectMaxEvviza();		
		String myPkgName = c.getPackageName();
		MyUtil.myLogBg("MaxPkg:" + maxPkgName + " myPkg:" + myPkgName);
		
		// Null means no package has agreed, and that case returns false.
		if (maxPkgName != null && maxPkgName.equals(myPkgName)) return true;
		else return false;
	}


	public HashMap<String, String> getMyConfig() {
		return getCursorData("select * from myConfig");
	}

	public String getMySubCategory() {
		// Over an empty myCategory, group_concat yields a NULL row, so this returns null rather
		// than an empty string.
		return selectSingleColumn("select group_concat(subCategoryID) from myCategory ");	
	}

	public int getMyCategoryCnt() {
		String ret = selectSingleColumn("select count(*) from myCategory ");
		// count(*) always returns a row, so null arises only when the query fails. That case
		// counts as 0.
		if(ret==null) ret="0";
		return Integer.parseInt(ret);
	}

	/**
	 * Maps categoryID to name. A query error is logged and returns whatever was collected before
	 * it.
	 */
	public SparseArray<String> selectCategory() {

		String sql = "select categoryID, name from category order by categoryID";
		SparseArray<String> array = new SparseArray<>();
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
			if(cursor==null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				do {
					array.put(cursor.getInt(0), cursor.getString(1));	
				} while (cursor.moveToNext());
			}
		}catch(Exception e) {
			MyUtil.printStackTrace(e);
		}finally {
			if(cursor!=null) cursor.close();
		}
		return array;
	}

	/**
	 * Groups subcategories under their categoryID. This relies on the query ordering rows by
	 * category so each group is contiguous.
	 */
	public SparseArray<SparseArray<String>> selectSubCategory(){

		SparseArray<SparseArray<String>> list = new SparseArray<>();
		Cursor cursor = null;
		try {	
			String sql = "select categoryID, subCategoryID, name from subCategory order by categoryID, subCategoryID";
			cursor = mDB.rawQuery(sql, null);
			if(cursor==null) {
				return null;
			}

			SparseArray<String> array = null;
			int oldCategory = -1;
			if (cursor.moveToFirst()) {
				do {

					int category = cursor.getInt(0);
					// When the category changes, the finished group is stored and a new one
					// started. The -1 start value means nothing is stored before the first group.
					// For rows (1,10),(1,11),(2,20), group 1 is stored when row (2,20) arrives.
					if(oldCategory!=category) {
						if(oldCategory!=-1) {
							list.put(oldCategory, array);
						}
						oldCategory = category;
						array = new SparseArray<>();	
					}
					array.put(cursor.getInt(1), cursor.getString(2));	

				} while (cursor.moveToNext());

				// The last group has no following row to trigger its store, so it is saved after
				// the loop.
				if(array!=null) {
					list.put(oldCategory, array);
				}
			}
		}catch(Exception e) {
			MyUtil.printStackTrace(e);
		}finally {
			if(cursor!=null) cursor.close();
		}
		return list;
	}

	/**
	 * One row per category with a "sub" string of "id|name|1" entries joined by commas, for
	 * example "10|A|1,11|B|1". The trailing 1 is constant whether or not the join finds a match.
	 */
	public ArrayList<HashMap<String, String>> selectAll_Init_myCategory() { // 전체목록 1페이지

		String sql = "select s.categoryID, (select name from category where categoryID=s.categoryID) name, "
				+ "group_concat(s.subCategoryID ||'|'|| s.Name ||'|'|| '1' ) sub "
				+ "  from subCategory s left outer join myCategory m " 
				+ "   on s.subCategoryID=m.subCategoryID"
				+ " group by s.categoryID";

		return getCursorDataList( sql );
	}
	
	/**
	 * Lists only subcategories whose flag is 'N' (the column default is 'O'). They are marked with
	 * a trailing 0 in the same "id|name|flag" form.
	 */
	public ArrayList<HashMap<String, String>> selectAll_New_myCategory() { // 전체목록 1페이지

		String sql = "select s.categoryID, (select name from category where categoryID=s.categoryID) name, "
				+ "group_concat(s.subCategoryID ||'|'|| s.Name || '|' || '0' ) sub "
				+ "  from subCategory s where flag = 'N'" 
				+ " group by s.categoryID";

		return getCursorDataList( sql );
	}

	public ArrayList<HashMap<String, String>> selectAll_myCategory() {


		// With saved selections, the inner join keeps only chosen subcategories, so each entry
		// ends in '1'. Joining back to myCategory supplies the category order, sorted by orders
		// and then id. Without selections, every subcategory is listed ending in '0'.
		if(getMyCategoryCnt() > 0) {
			String sql = "select x.*, ifnull(m.orders, 0) orders  from ("
					+ "select s.categoryID id, (select name from category where categoryID=s.categoryID) name, "
					+ "              group_concat(s.subCategoryID ||'|'|| s.Name ||'|'|| (case when m.subCategoryID is null then '0' else '1' end) ) sub "
					+ "         from subCategory s, myCategory m "
					+ "        where s.subCategoryID=m.subCategoryID"
					+ " group by s.categoryID order by s.subCategoryID "
					+ "      ) x left outer join myCategory m on x.id=m.categoryID"
					+ " group by x.id order by orders, x.id";	

			return	getCursorDataList(sql);

		}else {
			String sql =  "select s.categoryID id, (select name from category where categoryID=s.categoryID) name, "
					+ "     group_concat(s.subCategoryID ||'|'|| s.Name ||'|0'  ) sub "
					+ " from subCategory s group by s.categoryID "
					+ " order by s.subCategoryID";	

			return getCursorDataList(sql);		
		}
	}




	public String selectMyCategoryList(int categoryID) { // 의견 : 결과 값이 콤마구분자로 보여주는 것
		String sql = null;

		// If any selection exists, only chosen subcategories of this category are listed, in saved
		// order. A category with none chosen then yields null, not its full list. With no
		// selections at all, every subcategory of the category is listed by ID.
		if (getMyCategoryCnt() > 0) {
			sql = "select s.subCategoryID id from subCategory s, myCategory m "
					+ "where s.subCategoryID=m.subCategoryID "
					+ "and s.categoryID='" + categoryID + "' order by m.orders, s.subCategoryID";
		}else {
			sql = "select subCategoryID id from subCategory where categoryID='" + categoryID + "' order by subCategoryID";
		}
		// Wrapping the ordered query in an outer group_concat turns the IDs into one
		// comma-separated string, for example "12,10".
		sql = "select group_concat(id) from (" + sql + ") ";

		return	selectSingleColumn(sql);
	}

	public ArrayList<HashMap<String, String>> selectMyCategoryOrders(){

		String sql = "";
		if(getMyCategoryCnt() > 0) {
			// With selections, one row per chosen category carries its saved orders. Without them,
			// every category in subCategory is returned with a constant 0 column.
			sql = "select categoryID, (select name from category where categoryID=m.categoryID) name, ifnull(m.orders, 0) orders from myCategory m group by categoryID order by orders";
		}else {
			sql = "select categoryID, (select name from category where categoryID=m.categoryID) name, 0 from subCategory m group by m.categoryID order by m.categoryID, subCategoryID";
		}

		return getCursorDataList( sql );
	}

	/**
	 * subCategories is spliced into IN(...) and so must be a comma-separated ID list such as
	 * "10,12". The current selection is copied to tmpCategory before myCategory is cleared, so
	 * each category can keep its previous position.
	 */
	public void updateCategory(String subCategories) {

		String sql = "";

		// 임시테이블 생성
		sql = "create table if not exists tmpCategory "
				+ "(categoryID int ,"
				+ "subCategoryID int,"
				+ "orders int,"
				+ " primary key(categoryID, subCategoryID))";
		updateQuery(sql);

		sql = "insert into tmpCategory select categoryID, subCategoryID, orders from myCategory m";
		updateQuery(sql);

		sql = "delete from myCategory";
		updateQuery(sql);

		// A category selected before keeps its earlier orders value. A new category gets the
		// previous maximum plus one. For example, if tmpCategory holds orders 0 and 1,
		// subcategories of an unseen category get 2. When tmpCategory is empty the maximum is
		// null, so orders stays null.
		sql = "insert into myCategory (categoryID, subCategoryID, orders) "
				+ "select categoryID, subCategoryID, "
				+ "ifnull((select orders from tmpCategory where categoryID==s.categoryID), "
				+ "(select max(orders)+1 from tmpCategory)) orders "
				+ "from subcategory s where subCategoryID in (" + subCategories + ")";
		updateQuery(sql);	
		MyUtil.myLog(sql);
		// Emptying the temporary table lets the next call start from only the selection current at
		// that time. The table itself is kept.
		sql = "delete from tmpCategory";
		updateQuery(sql);	
	}

	public void insertBlankCategoryOrder() {

		String sql = "";
		// Selects every subcategory with orders 0. The replace overwrites existing rows with the
		// same key, resetting their saved order to 0.
		sql = "insert or replace into myCategory select categoryID, subCategoryID, 0 from subcategory";

		updateQuery(sql);	
		MyUtil.myLog(sql);

	}

	public String selectSubCategoryNameById(String id) { 
		return selectSingleColumn("select name from subCategory where subCategoryID=" + id);	}


	public HashMap<String, String> checkCycleTime() { // 캐시사용 갱신 조회
		HashMap<String, String> configMap = selectConfig();
		// Each cycle value from the config row is spliced into a datetime modifier. The first four
		// are read as days and pushCycle as minutes.
		String itemDay = MyUtil.getMapZero(configMap, "itemQuery");
		String clientDay = MyUtil.getMapZero(configMap, "clientCycle");
		String configDay = MyUtil.getMapZero(configMap, "configCycle");
		String categoryDay = MyUtil.getMapZero(configMap, "categoryCycle");
		String pushMin = MyUtil.getMapZero(configMap, "pushCycle");

		// Each key yields 1 when its last connect time is older than now minus its cycle. For
		// example, itemQuery 3 with a last item time four days ago gives item=1. A key never
		// recorded leaves time NULL, the comparison is NULL, and the result is 0.
		String sql = "select case when datetime('now', '-" + itemDay +" Day', 'localtime') > item then 1 else 0 end item, "
				+ "case when datetime('now', '-" + clientDay +" Day', 'localtime') > client then 1 else 0 end client, "
				+ "case when datetime('now', '-" + configDay +" Day', 'localtime') > config then 1 else 0 end config, "
				+ "case when datetime('now', '-" + categoryDay +" Day', 'localtime') > category then 1 else 0 end category, "
				+ "case when datetime('now', '-" + pushMin +" Minute', 'localtime') > push then 1 else 0 end push "
				+ "from (select max(case when key='itemQuery' then time end) item, "
				+ "max(case when key='clientCycle' then time end) client, "
				+ "max(case when key='configCycle' then time end) config, "
				+ "max(case when key='categoryCycle' then time end) category, "
				+ "max(case when key='pushCycle' then time end) push "
				+ "from connectTime "
				+ ")";

		return getCursorData( sql );
	}

	public void updateConnectTime(String key) { // 캐시구분 문자열과 커넥션 타임 delete insert

		// key is the primary key, so replacing keeps exactly one timestamp per key.
		updateQuery("insert or replace into connectTime (key, time) values ('" + key +"', datetime('now', 'localtime'))");
	}
	
	public void insertInitConnectTime(String key) { // 캐시구분 문자열과 커넥션 타임 미입력시 insert
		// Inserts only when the key is absent, so an existing timestamp is never reset.
		updateQuery("insert into connectTime select '" + key +"', datetime('now', 'localtime') WHERE NOT EXISTS (SELECT 1 from connectTime where key='" + key +"')");
	}



	public HashMap<String, String> getPushData(String contentsID) {
		String sql = "";
		
		// Without an ID, this picks the earliest push whose from/to window contains the current
		// minute and whose show flag is still null. With an ID, it fetches that push regardless of
		// window or show state. Both add the subcategory name as categoryName.
		if(contentsID==null) {
			sql = "select *, (select name from subCategory where subCategoryID=p.subCategoryID) categoryName " 
					+ "From pushList p where "
					+ "strftime('%Y%m%d%H%M', datetime('now', 'localtime')) between PushExpFrDate and PushExpToDate "
					+ " and show is null order by PushExpFrDate limit 1";
		}else {
			sql = "select *, (select name from subCategory where subCategoryID=p.subCategoryID) categoryName " 
					+ "From pushList p where contentsID=?"
					+ " limit 1";
			return getCursorData( sql, new String[] { contentsID } );
		}

		return getCursorData( sql );
	}

	public String getCategoryId(String subCategory) {
		return selectSingleColumn( "select categoryID from subCategory where subCategoryID='" + subCategory + "'");

	}


	public boolean deletePushData(String contentsID) { // push로 받아서 처리된 값 삭제

		// Returns true whenever the statement runs, even if no row matched.
		return updateQuery("delete from pushList where "
				+ "ContentsID=?", new Object[] { contentsID });
	}

	public boolean updatePushData(String contentsID, boolean click) {

		// Setting show to either 'Y' or 'N' removes the push from the null-show selection in
		// getPushData.
		return updateQuery("update pushList set "
				+ "show='" + ((click==true) ? "Y" : "N") + "'"
				+ " where "
				+ "ContentsID=?", new Object[] { contentsID });
	}

	/**
	 * Each getString call throws when its key is missing. The insert is then skipped and the error
	 * logged.
	 */
	public void insertPushData(JSONObject json, String ServiceInfoFlag, String ServiceInfoType, String ServiceInfoID, String ServiceInfoPageList) { 

		String sql = "insert into pushList (PushExpFrDate, PushExpToDate, ContentsID, "
				+ "ImageURL, ContentsTitle, SubCategoryID,"
				+ "ContentsURL, AppPkgName, InfoProvider, BriefAppInfo, AppIconURL, "
				+ "ADYorN,ADID, ADFullScreen, ADType, ADDisplayType, ADContentsHeight,"
				+ "ADContentsWidth,ADURL, FlashADURL, BigSizeVideoURL, LandingPageURL,"
				+ "ServiceInfoFlag, ServiceInfoType, ServiceInfoID, ServiceInfoPageList, RewardAmount"
				+ " ) values (";

		try {
			ArrayList<Object> args = new ArrayList<>();

			args.add(json.getString("PushExpFrDate"));
			args.add(json.getString("PushExpToDate"));
			args.add(json.getString("ContentsID"));

			args.add(json.getString("ImageURL"));
			args.add(json.getString("ContentsTitle"));
			args.add(json.getString("SubCategoryID"));

			args.add(json.getString("ContentsURL"));
			args.add(json.getString("AppPkgName"));
			args.add(json.getString("InfoProvider"));
			args.add(json.getString("BriefAppInfo"));
			args.add(json.getString("AppIconURL"));

			args.add(json.getString("ADYorN"));
			args.add(json.getString("ADID"));
			args.add(json.getString("ADFullScreen"));
			args.add(json.getString("ADType"));
			args.add(json.getString("ADDisplayType"));
			args.add(json.getString("ADContentsHeight"));
			args.add(json.getString("ADContentsWidth"));
			args.add(json.getString("ADURL"));
			args.add(json.getString("FlashADURL"));
			args.add(json.getString("BigSizeVideoURL"));
			args.add(json.getString("LandingPageURL"));

			// The arguments must follow the column order above. String.valueOf turns a null
			// parameter into the text "null", which is what gets stored.
			args.add(String.valueOf(ServiceInfoFlag));
			args.add(String.valueOf(ServiceInfoType));
			args.add(String.valueOf(ServiceInfoID));
			args.add(String.valueOf(ServiceInfoPageList));
			
			// RewardAmount 에서 대괄호, 따옴표, 공백 제거
			String rewardCash = replaceStr(json.getString("RewardAmount"));			
			args.add(rewardCash);

			// Placeholders are generated from the argument count, so the column list and the 27
			// arguments must stay the same length.
			for(int i=0; i<args.size(); i++) {
				sql += (i==0) ? "?" : ",?";
			}
			sql += ")";
			mDB.execSQL(sql, args.toArray());

		}catch(SQLException e) {
			// SQLite result code 19 is a constraint failure. A repeated from/to/ContentsID key is
			// dropped without logging.
			if(e.getMessage().indexOf("code 19")>=0) {	// PK 중복오류는 무시					
			}
			else {
				MyUtil.printStackTrace(e);
			}
		}catch(Exception e) {		
			MyUtil.printStackTrace(e);		
		}
	}

	
	/**
	 * Strips brackets, double quotes and spaces from a JSON array's text. For example, ["100"]
	 * becomes 100, and [ 1, 2 ] becomes 1,2.
	 */
	private String replaceStr(String str) {
	    str = str.replaceAll("\\[", "");
	    str = str.replaceAll("\\]", "");
	    str = str.replaceAll("\"", "");
	    str = str.replaceAll(" ", "");
	    return str;
	}
	
	public void deleteTerm() { // 유효기간 지난 푸시 삭제
		// Compares the twelve-digit minute value with a ten-digit hour string. A push ending in
		// the current hour sorts higher (same prefix, longer), so it is removed only once its hour
		// has passed.
		updateQuery("delete from pushList where "
				+ "PushExpToDate < strftime('%Y%m%d%H', datetime('now', 'localtime'))");		
	}

	public HashMap<String, String> selectConfig() {
		// getCursorData reads only the first row, which is the seeded id 1 row.
		return getCursorData("select * from evvizaConfig");
	}
	
	public HashMap<String, String> selectPkgConfig(String pkgName) {
		return getCursorData("select * from evviza where pkgName='" + pkgName + "'");
	}

	public void insertInfoLinkStat(String contentsID, String pkgName, char contentsType, char runType) {	
		
		// ClickTime to the second is the primary key. A second click in the same second fails the
		// insert, which updateQuery logs and reports as false.
		String sql = "insert into statInfoLink (ClickTime, ContentsID, AppPkgName, ContentsType, InstallOrExec) values " 
		+ "(strftime('%Y%m%d%H%M%S', datetime('now', 'localtime')), '" + contentsID + "','" + pkgName + "', '" + contentsType + "', '" + runType + "')";
		updateQuery(sql);		
	}
	
	public void insertStatShow(String contentsID, String pkgName, char ctype, String atype, String adId) {
		String sql;
		try {
			sql = "insert into statShow (ViewTime, ContentsID, AppPkgName, ContentsType, ActionType, ADID ) values (" 
					+ "strftime('%Y%m%d%H%M%S', datetime('now', 'localtime')),'"
					+ contentsID + "','"  
					+ pkgName + "','" 
					+ ctype + "','" 
					+ atype + "','" 
					+ adId + "')";
			MyUtil.myLog(sql);
			// Runs directly on mDB, not through updateQuery, so the SQLException stays visible and
			// code 19 duplicates can be dropped. Other exception types are not caught here.
			mDB.execSQL(sql);
			
		}catch(SQLException e) {
			e.printStackTrace();
			if(e.getMessage().indexOf("code 19")>=0) {	// PK 중복오류는 무시					
			}
			else {
				MyUtil.printStackTrace(e);
			}
		}	
		
	}
	
	
	public void insertStatAd(JSONObject json, char contentsType, char clickType) {
		
		String sql = "";
		
		try {

			// RewardAmount is bound as received, without the replaceStr stripping used for
			// pushList. clickType matches the ClickType column because SQLite column names ignore
			// case.
			sql = "insert into statAd (ClickTime, ContentsID, AppPkgName, ADID, RewardAmount, "
					+ "ADDisplayType, ADType, ContentsType, clickType) values ("
					+ "strftime('%Y%m%d%H%M%S', datetime('now', 'localtime')),"
					+ "?,?,?,?,?,?,?,?)";
			Object[] args = new Object[] {
					json.getString("ContentsID"),
					json.getString("AppPkgName"),
					json.getString("ADID"),
					json.getString("RewardAmount"),
					json.getString("ADDisplayType"),
					json.getString("ADType"),
					String.valueOf(contentsType),
					String.valueOf(clickType) };
			updateQuery(sql, args);

		}catch(Exception e) {		
			MyUtil.printStackTrace(e);		
		} 
		
	}
	
	public void insertAD(String adID, char clickType) { // 광고 기록 (중복처리)

		String sql = "insert into adHistory (regDate, ADID, ClickType) values (";
		sql += "datetime('now', 'localtime')" + ", '";
		sql += adID + "','";
		sql += clickType + "')";


		// The key is regDate to the second plus ClickType, so the same click type twice in one
		// second fails and is only logged.
		updateQuery(sql);	
		
		// Prunes rows older than one day after each insert, so the table holds roughly the last 24
		// hours of ad events.
		updateQuery("delete from adHistory where " +
                    "regDate < datetime('now', '-1 days', 'localtime')");
	}

	public String selectAD(String adID, String ClickType) {

		// Returns the adID when a record for this ad and click type survives the one-day pruning,
		// otherwise null.
		String sql = "select adID from adHistory where ADID='" + adID + "' and ClickType='" + ClickType + "'";	
		return selectSingleColumn( sql );
	}

	public void dropTable(SQLiteDatabase db, int oldVer, int ver) { 

		MyUtil.myLog(" (DB)dropTable");

		try {
			// Any failure is logged and ignored, so callers continue either way.
			db.execSQL("DROP TABLE IF EXISTS chat ");
		}catch(Exception e) {
			MyUtil.myLog(String.valueOf(e));
		}
	}

	//----------------------------------------------------
	// 	외부 Method
	//----------------------------------------------------	


	public SQLiteDatabase openDatabase() {
		// Reopens only when needed. The returned handle is null when storage is unavailable.
		if(mDB==null || !mDB.isOpen()) {
			mDB = getWritableDatabase();
		}
		return mDB;
	}

	public synchronized void close() {
		if(mDB!=null && mDB.isOpen()) {
			// mDB is cleared after closing so checkDB and openDatabase see it as missing and
			// reopen it.
			mDB.close();
			mDB = null;
		}
	}

	/**
	 * True only when execSQL completes. Constraint violations and all other errors are logged with
	 * the SQL text and return false.
	 */
	public boolean updateQuery(String sql) {


		try {
			mDB.execSQL(sql);
			return true;
		}catch(SQLiteConstraintException e) {
			MyUtil.myLog(e.getMessage() + " [" + sql + "]");
		}catch(Exception e) {
			MyUtil.myLog(e.getMessage() + " [" + sql + "]");
		}
		return false;
	}

	/**
	 * Same as the single-argument form but binds args to the ? placeholders, so values are not
	 * spliced into the SQL text.
	 */
	private boolean updateQuery(String sql, Object[] args) {

		try {
			mDB.execSQL(sql, args);
			return true;
		}catch(SQLiteConstraintException e) {
			MyUtil.myLog(e.getMessage() + " [" + sql + "]");
		}catch(Exception e) {
			MyUtil.myLog(e.getMessage() + " [" + sql + "]");
		}
		return false;
	}

	public Cursor selectQuery(String sql) {
		// The caller receives an open cursor and must close it.
		return mDB.rawQuery(sql, null);
	}

	/**
	 * Collects the first column of every row as strings. No rows gives an empty array; an error
	 * keeps the rows read so far.
	 */
	public JSONArray getCursorJSON_Single(String sql) {

		JSONArray jsonArray = new JSONArray(); 
		Cursor cursor = null;

		try {
			cursor = mDB.rawQuery(sql, null);
			if(cursor==null) {
				return null;
			}

			if (cursor.moveToFirst()) {
				do {
					jsonArray.put(cursor.getString(0));
				}while (cursor.moveToNext());
			}

		}catch(Exception e) {
			MyUtil.printStackTrace(e);
		}finally {
			if(cursor!=null) cursor.close();
		}


		return jsonArray;
	}


	public JSONArray getCursorJSON(String sql) {

		JSONArray jsonArray = new JSONArray(); 
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
			if(cursor==null) {
				return null;
			}

			if (cursor.moveToFirst()) {
				do {
					JSONObject json = new JSONObject();
					for(int i=0; i<cursor.getColumnCount(); i++) {
						// Values are read as strings. org.json's put with a null value removes the
						// key, so SQL NULL columns are absent from the object.
						json.put(cursor.getColumnName(i), cursor.getString(i));
					}		
					jsonArray.put(json);
				}while (cursor.moveToNext());
			}

		}catch(Exception e) {
			MyUtil.printStackTrace(e);
		}finally {
			if(cursor!=null) cursor.close();
		}

		return jsonArray;

	}

	private HashMap<String, String> getCursorData(String sql) {
		return getCursorData(sql, null);
	}

	/**
	 * Returns only the first row as column name to string value. It gives null when there are no
	 * rows or on error; errors are logged by message only. If two columns share a name, the later
	 * one wins.
	 */
	private HashMap<String, String> getCursorData(String sql, String[] args) {

		HashMap<String, String> map = null;
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, args);
			if(cursor==null) {
				return null;
			}

			if (cursor.moveToFirst()) {
				map = new HashMap<>();	
				for(int i=0; i<cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}

			}
		}catch(Exception e) {
			MyUtil.myLog(e.getLocalizedMessage());
		}finally {
			if(cursor!=null) cursor.close();
		}
		return map;

	}


	/**
	 * One map per row. No rows gives an empty list; an error keeps the maps built before it.
	 */
	public ArrayList<HashMap<String, String>> getCursorDataList(String sql) {

		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
			if(cursor==null) {
				return null;
			}

			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<>();	
					for(int i=0; i<cursor.getColumnCount(); i++) {
						map.put(cursor.getColumnName(i), cursor.getString(i));
					}
					list.add(map);
				} while (cursor.moveToNext());
			}
		}catch(Exception e) {
			MyUtil.printStackTrace(e);
		}finally {
			if(cursor!=null) cursor.close();
		}
		return list;

	}

	/**
	 * Reads column 0 of each row. No rows gives an empty list.
	 */
	public ArrayList<String> getCursorDataStringList(String sql) {

		ArrayList<String> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
			if(cursor==null) {
				return null;
			}

			if (cursor.moveToFirst()) {
				do {
					list.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		}catch(Exception e) {
			MyUtil.printStackTrace(e);
		}finally {
			if(cursor!=null) cursor.close();
		}
		return list;

	}

	/**
	 * Returns column 0 of the first row. It gives null for no rows, for an SQL NULL, or after an
	 * error.
	 */
	public String selectSingleColumn(String sql) {

		String ret = null;
		Cursor cur = null;
		try {
			cur = mDB.rawQuery(sql, null);
			if (cur!=null && cur.moveToFirst()) {
				ret = cur.getString(0);
			}
		}catch(Exception e) {
			MyUtil.printStackTrace(e);
		}finally {
			if(cur!=null) cur.close();
		}
		return ret;
	}

}
