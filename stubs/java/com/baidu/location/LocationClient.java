package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's location SDK, whose native library and servers can't be had here. It takes
 * the device's fixes from Android's own LocationManager (GPS provider) and hands each to the
 * registered listeners while it is started; with no fix it delivers nothing. The street comes from
 * Android's Geocoder when the option asks for an address.
 */
public class LocationClient {
    private final Context context;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.geocoder = new Geocoder(this.context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
        // Here start hands over the last known fix at once, inside this call, while Baidu's client
        // delivers fixes later through its callbacks.
        requestLocation();
    }

    public void stop() {
        if (started) {
            started = false;
            locationManager().removeUpdates(gpsListener);
        }
    }

    /**
     * Hands the last known fix, if there is one, to the listeners.
     */
    public int requestLocation() {
        Location last = locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            deliver(last);
        }
        return started ? 0 : 1;
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        // Coordinates go out exactly as Android's GPS gives them and coorType is ignored, while
        // Baidu's SDK returns them in the requested system, such as bd09ll.
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), address(location));
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }

    private String address(Location location) {
        if (!option.isNeedAddress || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
