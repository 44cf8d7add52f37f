/*
 * Map location marker that stores a rotation angle and two flags, rotating and pinned, for other
 * code to set and read. It starts hidden, with priority 126.
 */
package unnamed;

import android.graphics.Bitmap;

import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class ArrowItem extends MyLocationItem
{

    /**
     * Stored exactly as given and 0 until set.
     */
    private float angle;
    private boolean rotating;
    private boolean pinned;

    public ArrowItem(GeoPoint geopoint, Bitmap bitmap)
    {
        super(geopoint, bitmap);
        rotating = false;
        pinned = false;
        angle = 0.0F;
        // The argument is 1 here, 2 in BitmapItem and 3 in CircleItem.
        b(1);
        setVisible(false);
        setPriority((byte) 126);
    }

    public void setAngle(float angle)
    {
        this.angle = angle;
    }

    public void setRotating(boolean rotating)
    {
        this.rotating = rotating;
    }

    public boolean isRotating()
    {
        return rotating;
    }

    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
    }

    public boolean isPinned()
    {
        return pinned;
    }

    public float getAngle()
    {
        return angle;
    }
}
