/*
 * Stand-in for the map kit's GeoPoint (the kit is served by no registry): a latitude and a
 * longitude in degrees, parcelled through the kit's unnamed.GeoPointCreator.
 */
package ru.yandex.yandexmapkit.utils;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.GeoPointCreator;

public class GeoPoint implements Parcelable {

    public static final Parcelable.Creator CREATOR = new GeoPointCreator();

    private final double lat;
    private final double lon;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(lat);
        out.writeDouble(lon);
    }
}
