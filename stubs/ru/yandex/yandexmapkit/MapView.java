/*
 * Stand-in for the map kit's MapView (the kit is served by no registry): the view that layouts
 * name. It holds the kit's MapSurfaceView, which draws the map, and the map's buttons.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import unnamed.MapSurfaceView;

public class MapView extends FrameLayout {

    private final MapSurfaceView surfaceView;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new MapSurfaceView(context, attrs, this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        MapController controller = getMapController();
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        for (View button : new View[] { controller.k, controller.h, controller.i, controller.j }) {
            buttons.addView(button);
        }
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        showZoomButtons(false);
    }

    public void showZoomButtons(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        getMapController().h.setVisibility(visibility);
        getMapController().i.setVisibility(visibility);
    }

    public MapController getMapController() {
        return surfaceView.getMapController();
    }
}
