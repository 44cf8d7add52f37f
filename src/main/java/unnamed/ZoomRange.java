package unnamed;

/**
 * The zooms, both inclusive, at which an object is shown.
 */
public class ZoomRange {

    public final int minZoom;
    public final int maxZoom;

    public ZoomRange(int minZoom, int maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }
}
