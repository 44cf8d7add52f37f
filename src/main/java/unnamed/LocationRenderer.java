/*
 * Draws location overlay items according to their type. Type 1 is a bitmap rotated by the item's
 * bearing, type 2 a plain bitmap, type 3 a translucent filled circle with a thin outline, and any
 * other type draws nothing. draw is the IRender entry point and hands each item to drawItem, which
 * reads the item's screen point, offsets and bitmap.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import ru.yandex.yandexmapkit.overlay.IRender;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;

public class LocationRenderer
    implements IRender
{

    /**
     * Built once in the constructor and reused for every item.
     */
    Paint bitmapPaint;
    Paint strokePaint;
    Paint fillPaint;

    public LocationRenderer()
    {
        // Smooths rotated bitmaps.
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        fillPaint = new Paint();
        // An alpha of 0x33 out of 0xff lets the map show through the fill; the stroke below is
        // opaque.
        fillPaint.setColor(0x33bb9f82);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setColor(0xff968373);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.0F);
        strokePaint.setAntiAlias(true);
    }

    public void drawItem(Canvas canvas, MyLocationItem item)
    {
        // Offset from the screen point to the bitmap's top-left corner. For example, a center
        // offset of -16 plus an offset of 0 puts the bitmap's left edge at x 84 when the point is
        // at x 100.
        int offsetX = item.getOffsetCenterX() + item.getOffsetX();
        int offsetY = item.getOffsetCenterY() + item.getOffsetY();
        switch (item.getType())
        {
        default:
            return;

        case 1:
            // Save and restore confine the rotation to the bitmap, so the text drawn next stays
            // upright. The rotation pivots on the screen point, not on the bitmap corner.
            canvas.save();
            canvas.rotate(item.getBearing(), item.getScreenPoint().getX(), item.getScreenPoint().getY());
            canvas.drawBitmap(item.getBitmap(), (int)(offsetX + item.getScreenPoint().getX()), (int)(offsetY + item.getScreenPoint().getY()), bitmapPaint);
            canvas.restore();
            // Text i is drawn at a fixed spot near the canvas's top-left corner with a default
            // Paint created on each call.
            canvas.drawText(item.i, 10F, 20F, new Paint());
            return;

        case 2:
            canvas.drawBitmap(item.getBitmap(), (int)(offsetX + item.getScreenPoint().getX()), (int)(offsetY + item.getScreenPoint().getY()), bitmapPaint);
            canvas.drawText(item.i, 10F, 20F, new Paint());
            return;

        case 3:
            break;
        }
        // Type 3 items must be CircleItem instances, or this cast throws ClassCastException. The
        // radius is used in canvas units without scaling.
        float radius = ((CircleItem)item).getRadius();
        float x = item.getScreenPoint().getX();
        float y = item.getScreenPoint().getY();
        // The fill is drawn first and the stroke second, so the outline stays on top.
        canvas.drawCircle(x, y, radius, fillPaint);
        canvas.drawCircle(x, y, radius, strokePaint);
    }

    @Override
    public void draw(Canvas canvas, OverlayItem item)
    {
        // Only MyLocationItem instances may reach this renderer; any other item throws
        // ClassCastException.
        drawItem(canvas, (MyLocationItem)item);
    }
}
