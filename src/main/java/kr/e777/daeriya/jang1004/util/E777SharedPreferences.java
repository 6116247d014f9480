package kr.e777.daeriya.jang1004.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the last location fix, kept as the exact bits of each double, and
 * the version of the direct-call list held in the database.
 */
public class E777SharedPreferences {

    private static final String PREF_NAME = "e777_pref";
    private static final String LOCATION_LAT = "location_lat";
    private static final String LOCATION_LON = "location_lon";
    private static final String DIRECT_VER = "direct_ver";

    private final SharedPreferences pref;

    private E777SharedPreferences(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Android keeps one SharedPreferences per file, so every instance reads and writes the same
     * values.
     */
    public static E777SharedPreferences getInstance(Context context) {
        return new E777SharedPreferences(context);
    }

    public double getLocationLat() {
        return Double.longBitsToDouble(pref.getLong(LOCATION_LAT, 0));
    }

    public void setLocationLat(double lat) {
        pref.edit().putLong(LOCATION_LAT, Double.doubleToLongBits(lat)).apply();
    }

    public double getLocationLon() {
        return Double.longBitsToDouble(pref.getLong(LOCATION_LON, 0));
    }

    public void setLocationLon(double lon) {
        pref.edit().putLong(LOCATION_LON, Double.doubleToLongBits(lon)).apply();
    }

    public void setDirectVer(int ver) {
        pref.edit().putInt(DIRECT_VER, ver).apply();
    }
}
