/*
 * Stand-in for the map kit's BalloonItem (the kit is served by no registry): the text box that a
 * tap on its item opens above the item's point.
 */
package ru.yandex.yandexmapkit.overlay.balloon;

import android.graphics.Bitmap;
import android.view.Gravity;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class BalloonItem extends OverlayItem {

    /** How far the balloon is open, 0 to 100. */
    public volatile float r;
    /** The balloon is opening. */
    public volatile boolean q;
    private int align = Gravity.CENTER;
    private String text = "";

    public BalloonItem(GeoPoint geoPoint, Bitmap bitmap) {
        super(geoPoint, bitmap);
        setPriority(Byte.MAX_VALUE);
    }

    /** Gravity of the balloon against its point: centred, or to the left or right of it. */
    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlign() {
        return align;
    }

    /** Markup that unnamed.TextLayout lays out: text with b, br and font color. */
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
