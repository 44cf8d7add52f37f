/*
 * Stand-in for the map kit's Overlay (the kit is served by no registry): a layer of items over
 * the map that draws each item's bitmap at its point and may take long presses.
 */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class Overlay implements IRender {

    private final MapController controller;
    private final List<OverlayItem> items = new CopyOnWriteArrayList<OverlayItem>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public Overlay(MapController controller) {
        this.controller = controller;
    }

    public void addOverlayItem(OverlayItem item) {
        item.overlay = this;
        items.add(item);
        controller.notifyRepaint();
    }

    public List<OverlayItem> getOverlayItems() {
        return items;
    }

    public MapController getMapController() {
        return controller;
    }

    /** The press at x, y on the map view; true when this overlay handled it. */
    public boolean onLongPress(float x, float y) {
        return false;
    }

    public IRender getRender() {
        return this;
    }

    @Override
    public void draw(Canvas canvas, OverlayItem item) {
        ScreenPoint point = item.getScreenPoint();
        canvas.drawBitmap(item.getBitmap(), point.getX() + item.getOffsetCenterX() + item.getOffsetX(),
                point.getY() + item.getOffsetCenterY() + item.getOffsetY(), paint);
    }
}
