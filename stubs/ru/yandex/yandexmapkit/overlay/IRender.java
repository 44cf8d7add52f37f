/*
 * Stand-in for the map kit's IRender (the kit is served by no registry): draws one overlay item.
 */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Canvas;

public interface IRender {

    void draw(Canvas canvas, OverlayItem item);
}
