/*
 * Hidden, unrotated map bitmap marker with priority 126, which hands 2 to b.
 */
package unnamed;

import android.graphics.Bitmap;

import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class BitmapItem extends MyLocationItem
{

    public BitmapItem(GeoPoint geopoint, Bitmap bitmap)
    {
        super(geopoint, bitmap);
        b(2);
        setPriority((byte) 126);
        setVisible(false);
    }
}
