/*
 * Stand-in for the map kit's MyLocationOverlay (the kit is served by no registry): the user's
 * place (h) and its accuracy circle (i), moved by network fixes through unnamed.MyLocationListener
 * and drawn by unnamed.LocationRenderer.
 */
package ru.yandex.yandexmapkit.overlay.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.IRender;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.CoordConversion;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import unnamed.BitmapItem;
import unnamed.CircleItem;
import unnamed.LocationHandler;
import unnamed.LocationRenderer;
import unnamed.MyLocationListener;

public class MyLocationOverlay extends Overlay {

    public final BitmapItem h;
    public final CircleItem i;
    /** Not listening for fixes. */
    public boolean d = true;
    /** The next fix moves the map to it. */
    public boolean e;
    /** Each fix keeps the map on it. */
    public boolean f;

    private final LocationHandler handler = new LocationHandler(this);
    private final MyLocationListener listener = new MyLocationListener(this);
    private final LocationRenderer renderer = new LocationRenderer();

    public MyLocationOverlay(MapController controller) {
        super(controller);
        Bitmap dot = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        dot.eraseColor(0xff1e88e5);
        h = new BitmapItem(new GeoPoint(0, 0), dot);
        i = new CircleItem();
        addOverlayItem(i);
        addOverlayItem(h);
    }

    @Override
    public IRender getRender() {
        return renderer;
    }

    /** Listens for fixes, moves the map to the first one and refreshes every 10 seconds. */
    public void findMe() {
        e = true;
        b();
        handler.sendEmptyMessage(1);
    }

    /** Refresh: sizes the circle for the map's zoom and repaints. */
    public void a() {
        a(!h.isVisible());
        getMapController().notifyRepaint();
    }

    /** Starts listening for network fixes. */
    public void b() {
        if (d) {
            d = false;
            locationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener,
                    Looper.getMainLooper());
        }
    }

    /** Stops listening and refreshing. */
    public void c() {
        if (!d) {
            d = true;
            locationManager().removeUpdates(listener);
            handler.removeMessages(1);
        }
    }

    /** Hides the location. */
    public void d() {
        a(true);
        getMapController().notifyRepaint();
    }

    public void a(boolean hidden) {
        h.setVisible(!hidden);
        i.setVisible(!hidden);
        i.setRadius((float) (((MyLocationItem) i).accuracy
                * Math.pow(2, getMapController().getZoomCurrent() - CoordConversion.REFERENCE_ZOOM)));
    }

    private LocationManager locationManager() {
        return (LocationManager) getMapController().getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
