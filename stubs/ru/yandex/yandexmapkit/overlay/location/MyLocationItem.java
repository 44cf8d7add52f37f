/*
 * Stand-in for the map kit's MyLocationItem (the kit is served by no registry): an item of the
 * my-location overlay, of a type that unnamed.LocationRenderer draws (1 arrow, 2 bitmap, 3 circle).
 */
package ru.yandex.yandexmapkit.overlay.location;

import android.graphics.Bitmap;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MyLocationItem extends OverlayItem {

    /** Text drawn beside the location. */
    public String i = "";
    private int type;
    /** The fix's accuracy, in pixels at CoordConversion.REFERENCE_ZOOM. */
    int accuracy;

    public MyLocationItem(GeoPoint geoPoint, Bitmap bitmap) {
        super(geoPoint, bitmap);
    }

    public void b(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The stand-in's items point north. */
    public float getBearing() {
        return 0;
    }

    public void a(int accuracy) {
        this.accuracy = accuracy;
    }

    public GeoPoint getPoint() {
        return getGeoPoint();
    }
}
