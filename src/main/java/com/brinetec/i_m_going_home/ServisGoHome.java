/*
 * A started service that, on each start command, reloads the home latitude and longitude from the
 * shared preferences MapYandex writes, and registers for GPS updates only the first time. Each fix
 * becomes a straight-line distance in metres to that point, shown as a long toast. onDestroy
 * removes the listener. mLocationManager doubles as the flag that records whether registration has
 * happened.
 */
package com.brinetec.i_m_going_home;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Reads the stored home point when started and, for each GPS fix, tells the distance to home.
 */
public class ServisGoHome extends Service {

    private LocationManager mLocationManager;
    private float domlat;
    private float domlon;

    private final LocationListener mListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            float[] metres = new float[1];
            // distanceBetween writes its result into metres[0]. The cast truncates, so 12.9 m
            // shows as 12. With no home stored the target is 0, 0.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), domlat, domlon, metres);
            Toast.makeText(ServisGoHome.this, getString(R.string.dodomm) + " " + (int) metres[0],
                    Toast.LENGTH_LONG).show();
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences settings = getSharedPreferences(MapYandex.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // These are read on every start, so a new start command after the home point changes picks
        // up the new values without registering again.
        domlat = settings.getFloat(MapYandex.LATITUDEIN, 0);
        domlon = settings.getFloat(MapYandex.LONGITUDEIN, 0);
        // Stops a second start command from registering the same listener again while the service
        // runs.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Asks for fixes about every 1000 ms with a minimum movement of 0, so updates keep
            // coming while standing still.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mListener);
        }
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // call may pass a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
