/*
 * Static helpers used across the SDK: dp-to-pixel conversion and layout params, logging under one
 * tag, map reads that tolerate null, media volume, date and number formatting, package and device
 * queries, storage paths, the JSON request header, a home-screen shortcut and the image loader
 * setup. None keeps state of its own. Several catch their own exceptions and fall back to an empty
 * string, zero, null or false.
 */
package com.evviza.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evviza.sdk.LoadEvviza;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by every screen: sizes and layout params, logging, device and app
 * information, the request header, files and the image loader.
 */
public class MyUtil {

	private static final String TAG = "EVVIZA";

	public static int DPtoPX(Context c, int dp) {
		// Rounds to the nearest pixel. 10 dp at density 1.5 gives 15.0 + 0.5, which is 15; at
		// density 2.625 it gives 26.25 + 0.5, which truncates to 26.
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	/* 1: 가로세로 채움, 2: 가로만 채움, 3: 세로만 채움, 그 외: 내용 크기 */
	private static int widthOf(int type) {
		return (type == 1 || type == 2) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	private static int heightOf(int type) {
		return (type == 1 || type == 3) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public static LinearLayout.LayoutParams getLinearLayoutParam(int type) {
		return new LinearLayout.LayoutParams(widthOf(type), heightOf(type));
	}

	public static LinearLayout.LayoutParams getLinearLayoutParam(int type, float weight) {
		return new LinearLayout.LayoutParams(widthOf(type), heightOf(type), weight);
	}

	public static RelativeLayout.LayoutParams getRelativeLayoutParam(int type) {
		return new RelativeLayout.LayoutParams(widthOf(type), heightOf(type));
	}

	public static void setMargin(View view, int left, int top, int right, int bottom) {
		// Casts the view's current params, so the view must already have params from a parent that
		// supports margins.
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		param.setMargins(left, top, right, bottom);
		view.setLayoutParams(param);
	}

	/* 눌렀을때 이미지가 바뀌는 버튼 */
	public static void setButtonSelector(ImageView view, Drawable normal, Drawable pressed) {
		StateListDrawable sld = new StateListDrawable();
		// The pressed entry comes first because StateListDrawable uses the first state that
		// matches. The negated attribute below matches whenever the view is not pressed.
		sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sld.addState(new int[] { -android.R.attr.state_pressed }, normal);
		view.setImageDrawable(sld);
	}

	public static void myLog(String msg) {
		// String.valueOf turns a null message into the text "null" rather than passing null to
		// Log.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void myLogBg(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void printStackTrace(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static String getMapBlank(HashMap<String, String> map, String key) {
		// Differs from getMapZero only in its fallback: a null map or absent key gives "" here and
		// "0" there. Either way callers can call equals on the result without a null check.
		if (map == null || map.get(key) == null)
			return "";
		return map.get(key);
	}

	public static String getMapZero(HashMap<String, String> map, String key) {
		if (map == null || map.get(key) == null)
			return "0";
		return map.get(key);
	}

	private static AudioManager getAudio(Context c) {
		return (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
	}

	public static int getMediaVolume(Context c) {
		return getAudio(c).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static int getMaxMediaVolume(Context c) {
		return getAudio(c).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public static void setMediaVolume(Context c, int volume) {
		// Flags 0 changes the volume without showing the system volume panel or playing a sound.
		// volume should lie within 0 to getMaxMediaVolume.
		getAudio(c).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/* 상태바 높이 */
	public static int getSystemHeight(Context c) {
		int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform has no resource by that name.
		return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
	}

	public static String getNowDate(String pattern) {
		// Makes a new formatter on each call, since SimpleDateFormat is not thread-safe. Pattern
		// HHmm at 9:05 in the evening gives "2105".
		return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
	}

	/* 1234567 -> 1,234,567 */
	public static String NumberFormat(int value) {
		// Negative values keep their sign, so -1234 gives "-1,234".
		return new DecimalFormat("#,##0").format(value);
	}

	public static boolean isValidEmail(String email) {
		// email must not be null.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String getAssetTextFile(Context c, String fileName) {
		InputStream is = null;
		try {
			is = c.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			// Decodes as UTF-8 only after the whole file is read, so a multi-byte character split
			// across buffers stays intact. Any failure returns an empty string.
			return out.toString("UTF-8");
		} catch (Exception e) {
			printStackTrace(e);
			return "";
		} finally {
			// Runs after the return as well as after a failed read, so the asset stream is closed
			// either way.
			try { if (is != null) is.close(); } catch (Exception e) {}
		}
	}

	public static boolean isPackageExist(Context c, String pkgName) {
		try {
			// Flags 0 asks for no extra details. A missing package throws NameNotFoundException,
			// which reads here as false.
			c.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static int getAppVer(Context c) {
		try {
			// Returns the numeric versionCode, not the version name, and 0 if the lookup fails.
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/* 매니페스트 meta-data 의 SDK 키 */
	public static String getSdkKey(Context c) {
		try {
			ApplicationInfo info = c.getPackageManager().getApplicationInfo(c.getPackageName(),
					PackageManager.GET_META_DATA);
			// The meta-data value must be a string; an absent key or missing bundle gives an empty
			// string.
			if (info.metaData != null && info.metaData.getString("EVVIZA_SDK_KEY") != null)
				return info.metaData.getString("EVVIZA_SDK_KEY");
		} catch (Exception e) {
			printStackTrace(e);
		}
		return "";
	}

	/* 번호가 없는 단말(태블릿 등)은 null */
	public static String getPhoneNumber(Context c) {
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			// An empty number and a failed lookup, such as one with no phone permission, both end
			// as null.
			String number = tm.getLine1Number();
			if (number == null || number.length() == 0)
				return null;
			return number;
		} catch (Exception e) {
			printStackTrace(e);
			return null;
		}
	}

	/* 외부 저장소 (DB 위치) */
	public static boolean isStorage(boolean writable) {
		String state = Environment.getExternalStorageState();
		// Writing needs MEDIA_MOUNTED; reading also accepts a read-only mount.
		return Environment.MEDIA_MOUNTED.equals(state)
				|| (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}

	public static String getStoragePath(Context c) {
		// Call only when isStorage reports storage, because getExternalFilesDir returns null
		// otherwise.
		return c.getExternalFilesDir(null).getAbsolutePath();
	}

	public static boolean makeDir(String path) {
		File dir = new File(path);
		// True when the directory already exists or mkdirs created it along with every missing
		// parent.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean isFileExists(String path) {
		return new File(path).exists();
	}

	/* 모든 요청에 들어가는 공통 헤더 */
	public static JSONObject getHeaderCommon(Context c) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("SDKKey", getSdkKey(c));
		json.put("AppPkgName", c.getPackageName());
		// AppVer is sent as a string, so version code 12 becomes "12".
		json.put("AppVer", getAppVer(c) + "");
		// JSONObject.put with a null value removes the key, so a device without a number sends no
		// PhoneNumber field at all.
		json.put("PhoneNumber", getPhoneNumber(c));
		json.put("DeviceModel", Build.MODEL);
		json.put("OSVer", Build.VERSION.RELEASE);
		return json;
	}

	/* 공통 헤더 + key, value 쌍 */
	public static String getHeader(Context c, String... keyValues) throws JSONException {
		JSONObject json = getHeaderCommon(c);
		// Pairs are read two at a time, and an odd trailing key is dropped: ("a","1","b") adds
		// only a=1.
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			json.put(keyValues[i], keyValues[i + 1]);
		return json.toString();
	}

	/* 홈 화면 바로가기: LoadEvviza 를 LINKOPTION=QUICK 으로 실행 */
	public static void addQuickIcon(Context c) {
		Intent shortcut = new Intent(c, LoadEvviza.class);
		shortcut.setAction(Intent.ACTION_MAIN);
		shortcut.putExtra("LINKOPTION", "QUICK");

		// The asset image is scaled to 48 dp on each side, the same conversion as DPtoPX.
		Bitmap icon = MyBitmapUtil.getAssetsDrawableScale(c, "img_loading_logo.png", DPtoPX(c, 48), DPtoPX(c, 48));

		Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, c.getApplicationInfo().loadLabel(c.getPackageManager()).toString());
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		// Asks the launcher not to add a second icon when this shortcut already exists.
		install.putExtra("duplicate", false);
		c.sendBroadcast(install);
	}

	public static void configImageLoader(Context c) {
		// ImageLoader is a process-wide singleton that may be initialised only once, so later
		// calls return early.
		if (ImageLoader.getInstance().isInited())
			return;
		// Given the application context, so the loader holds no Activity alive.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(c.getApplicationContext())
				.defaultDisplayImageOptions(getImageLoaderOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2))
				.build());
	}

	public static DisplayImageOptions getImageLoaderOptions(ImageScaleType scaleType) {
		// Images are cached in memory and on disk. RGB_565 uses two bytes per pixel, half of
		// ARGB_8888, and drops alpha.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(scaleType)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
