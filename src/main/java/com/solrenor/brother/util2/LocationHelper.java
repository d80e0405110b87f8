package com.solrenor.brother.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.api.JsonUtils;

import java.util.List;
import java.util.Locale;

/**
 * Reads the device's last known position, names its city where the platform geocoder can, keeps
 * both in the "location" preference (which ApiClient adds to every call) and hands them on.
 */
public class LocationHelper {

    public static class LocationInfo {
        public double latitude;
        public double longitude;
        public String city;
    }

    public interface LocationCallback {
        void onLocationReceived(LocationInfo info);
    }

    private final Context context;

    public LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Calls back with the position, or with null when the device has none; callback may be null.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(LocationCallback callback) {
        LocationInfo info = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                info = new LocationInfo();
                info.latitude = best.getLatitude();
                info.longitude = best.getLongitude();
                info.city = cityOf(best);
                PrefHelper.putString(context, "location", JsonUtils.toJson(info));
            }
        } catch (SecurityException e) {
            Logger.info("no location permission");
        }
        if (callback != null) {
            callback.onLocationReceived(info);
        }
    }

    private String cityOf(Location location) {
        try {
            if (Geocoder.isPresent()) {
                List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    return list.get(0).getLocality();
                }
            }
        } catch (Exception e) {
            Logger.info("geocoder failed: " + e.getMessage());
        }
        return null;
    }
}
