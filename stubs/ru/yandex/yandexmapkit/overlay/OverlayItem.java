/*
 * Stand-in for the map kit's OverlayItem (the kit is served by no registry): a bitmap at a point
 * of the map, drawn centred on it, in the order of its priority.
 */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Bitmap;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class OverlayItem implements Comparable<OverlayItem> {

    Overlay overlay;
    private GeoPoint geoPoint;
    private final Bitmap bitmap;
    private BalloonItem balloonItem;
    private boolean visible = true;
    private byte priority;

    public OverlayItem(GeoPoint geoPoint, Bitmap bitmap) {
        this.geoPoint = geoPoint;
        this.bitmap = bitmap;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public BalloonItem getBalloonItem() {
        return balloonItem;
    }

    public void setBalloonItem(BalloonItem balloonItem) {
        this.balloonItem = balloonItem;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    /** Where the item's point is on the map view now. */
    public ScreenPoint getScreenPoint() {
        return overlay.getMapController().getScreenPoint(geoPoint);
    }

    /** Shifts the bitmap's top left corner so that its centre is on the point. */
    public int getOffsetCenterX() {
        return bitmap == null ? 0 : -bitmap.getWidth() / 2;
    }

    public int getOffsetCenterY() {
        return bitmap == null ? 0 : -bitmap.getHeight() / 2;
    }

    /** No shift beyond the centring. */
    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    /** Lower priorities are drawn first, under the higher ones. */
    @Override
    public int compareTo(OverlayItem other) {
        return priority - other.priority;
    }
}
