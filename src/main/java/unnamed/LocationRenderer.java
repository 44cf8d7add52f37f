package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import ru.yandex.yandexmapkit.overlay.IRender;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;

/**
 * Types 1 and 2 draw the bitmap, rotated by bearing about the screen point for type 1, plus item.i
 * as text at (10, 20). Type 3 draws a filled, outlined circle. Other types draw nothing.
 */
public class LocationRenderer
    implements IRender
{

    Paint bitmapPaint;
    Paint strokePaint;
    Paint fillPaint;

    public LocationRenderer()
    {
        // Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths rotated bitmaps.
        bitmapPaint = new Paint(2);
        fillPaint = new Paint();
        // Alpha 0x33 makes the fill translucent, while the outline is opaque.
        fillPaint.setColor(0x33bb9f82);
        fillPaint.setStyle(android.graphics.Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setColor(0xff968373);
        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.0F);
        strokePaint.setAntiAlias(true);
    }

    public void drawItem(Canvas canvas, MyLocationItem mylocationitem)
    {
        // The bitmap's top-left corner is the screen point shifted by these offsets.
        int i = mylocationitem.getOffsetCenterX() + mylocationitem.getOffsetX();
        int j = mylocationitem.getOffsetCenterY() + mylocationitem.getOffsetY();
        switch (mylocationitem.getType())
        {
        default:
            return;

        case 1:
            canvas.save();
            canvas.rotate(mylocationitem.getBearing(), mylocationitem.getScreenPoint().getX(), mylocationitem.getScreenPoint().getY());
            canvas.drawBitmap(mylocationitem.getBitmap(), (int)(i + mylocationitem.getScreenPoint().getX()), (int)(j + mylocationitem.getScreenPoint().getY()), bitmapPaint);
            // Restored before drawText so the text is not rotated.
            canvas.restore();
            canvas.drawText(mylocationitem.i, 10F, 20F, new Paint());
            return;

        case 2:
            canvas.drawBitmap(mylocationitem.getBitmap(), (int)(i + mylocationitem.getScreenPoint().getX()), (int)(j + mylocationitem.getScreenPoint().getY()), bitmapPaint);
            canvas.drawText(mylocationitem.i, 10F, 20F, new Paint());
            return;

        case 3:
            break;
        }
        // A type 3 item must be a CircleItem, or this cast throws.
        float f = ((CircleItem)mylocationitem).getRadius();
        float f1 = mylocationitem.getScreenPoint().getX();
        float f2 = mylocationitem.getScreenPoint().getY();
        canvas.drawCircle(f1, f2, f, fillPaint);
        canvas.drawCircle(f1, f2, f, strokePaint);
    }

    @Override
    public void draw(Canvas canvas, OverlayItem overlayitem)
    {
        drawItem(canvas, (MyLocationItem)overlayitem);
    }
}
