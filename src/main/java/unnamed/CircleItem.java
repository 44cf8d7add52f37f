/*
 * Hidden map item that carries a radius. Its priority is -128, the lowest byte value, where the
 * other marker items use 126.
 */
package unnamed;

import android.graphics.Bitmap;

import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class CircleItem extends MyLocationItem
{

    private float radius;

    /**
     * Starts at GeoPoint (0, 0) with a null bitmap.
     */
    public CircleItem()
    {
        this(new GeoPoint(0.0D, 0.0D), null);
    }

    public CircleItem(GeoPoint geopoint, Bitmap bitmap)
    {
        super(geopoint, bitmap);
        // Zero until setRadius is called.
        radius = 0.0F;
        b(3);
        setVisible(false);
        setPriority((byte) -128);
    }

    public float getRadius()
    {
        return radius;
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
    }
}
