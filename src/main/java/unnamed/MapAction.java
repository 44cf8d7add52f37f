package unnamed;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * A change of the map, handed to the map's OnMapListeners: where it now stands and at what zoom.
 */
public class MapAction {

    public static final int MOVE = 1;
    public static final int ZOOM = 2;

    public final int type;
    public final GeoPoint center;
    public final float zoom;

    public MapAction(int type, GeoPoint center, float zoom) {
        this.type = type;
        this.center = center;
        this.zoom = zoom;
    }
}
