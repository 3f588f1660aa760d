/*
 * Picks the newest last-known fix across the enabled providers and reverse-geocodes its locality
 * in the Korean locale. It never requests a fresh fix.
 */
package com.evviza.sdk.datas;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.evviza.sdk.utils.MyUtil;

import java.util.List;
import java.util.Locale;

/**
 * The phone's last known location and the locality it lies in.
 */
public class MyLocation {

	public static class LocationInfo {
		public double lat;
		public double lon;
		public String locality = "";
	}

	/**
	 * Zeros and an empty locality when no provider knows a location.
	 */
	public LocationInfo getLocation(Context c) {
		LocationInfo info = new LocationInfo();
		try {
			LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
			Location last = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// The fix with the latest timestamp wins, whichever provider gave it.
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
			}
			if (last == null)
				return info;

			info.lat = last.getLatitude();
			info.lon = last.getLongitude();

			// If geocoding throws, lat and lon are already set, so the catch returns them with an
			// empty locality. Any earlier failure returns zeros.
			List<Address> list = new Geocoder(c, Locale.KOREA).getFromLocation(info.lat, info.lon, 1);
			if (list != null && list.size() > 0 && list.get(0).getLocality() != null)
				info.locality = list.get(0).getLocality();
		} catch (Exception e) {
			MyUtil.printStackTrace(e);
		}
		return info;
	}
}
