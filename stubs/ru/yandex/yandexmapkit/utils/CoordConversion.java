/*
 * Stand-in for the map kit's CoordConversion (the kit is served by no registry): spherical
 * Mercator between degrees and pixels of the whole world, 256 pixels wide at zoom 0.
 */
package ru.yandex.yandexmapkit.utils;

import ru.yandex.yandexmapkit.MapController;
import unnamed.SurfaceState;

public final class CoordConversion {

    /** The zoom at which toXY(point, null) counts pixels. */
    public static final int REFERENCE_ZOOM = 17;

    /** Metres in one degree of latitude. */
    private static final double METRES_PER_DEGREE = 111319.49;

    private CoordConversion() {
    }

    /** The point that lies the given metres north of p. */
    public static GeoPoint getPointLLaddMetrs(GeoPoint p, int metres) {
        return new GeoPoint(p.getLat() + metres / METRES_PER_DEGREE, p.getLon());
    }

    /** World pixels of p at the map's zoom, or at REFERENCE_ZOOM when map is null. */
    public static SurfaceState toXY(GeoPoint p, MapController map) {
        double size = worldSize(map);
        double sin = Math.sin(Math.toRadians(p.getLat()));
        double x = (p.getLon() + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new SurfaceState(Math.round(x), Math.round(y));
    }

    /** The point at world pixels x, y, the inverse of toXY. */
    public static GeoPoint fromXY(double x, double y, MapController map) {
        double size = worldSize(map);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new GeoPoint(lat, x / size * 360 - 180);
    }

    private static double worldSize(MapController map) {
        return 256 * Math.pow(2, map == null ? REFERENCE_ZOOM : map.getZoomCurrent());
    }
}
