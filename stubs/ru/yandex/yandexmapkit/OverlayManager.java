/*
 * Stand-in for the map kit's OverlayManager (the kit is served by no registry): the map's
 * overlays, my location at the bottom and the open balloon on top, and what taps reach them.
 */
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.yandex.yandexmapkit.overlay.IRender;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonOverlay;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import unnamed.AppUtils;

public class OverlayManager {

    private final MapController controller;
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final MyLocationOverlay myLocation;
    private final BalloonOverlay balloons;

    OverlayManager(MapController controller) {
        this.controller = controller;
        myLocation = new MyLocationOverlay(controller);
        balloons = new BalloonOverlay(controller);
    }

    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
        controller.notifyRepaint();
    }

    public MyLocationOverlay getMyLocation() {
        return myLocation;
    }

    /** Every visible item with the IRender of its overlay. */
    public Map<OverlayItem, IRender> a() {
        Map<OverlayItem, IRender> visible = new HashMap<OverlayItem, IRender>();
        for (Overlay overlay : all()) {
            for (OverlayItem item : overlay.getOverlayItems()) {
                if (item.isVisible()) {
                    visible.put(item, overlay.getRender());
                }
            }
        }
        return visible;
    }

    /** Hands the press to the overlays from the top one down until one takes it. */
    boolean onLongPress(float x, float y) {
        List<Overlay> all = all();
        for (int k = all.size() - 1; k >= 0; k--) {
            if (all.get(k).onLongPress(x, y)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the balloon of the topmost item under the tap. */
    void onTap(float x, float y) {
        List<Overlay> all = all();
        for (int k = all.size() - 1; k >= 0; k--) {
            for (OverlayItem item : all.get(k).getOverlayItems()) {
                if (item.getBalloonItem() != null && item.isVisible() && item.getBitmap() != null) {
                    ScreenPoint point = item.getScreenPoint();
                    int left = (int) point.getX() + item.getOffsetCenterX() + item.getOffsetX();
                    int top = (int) point.getY() + item.getOffsetCenterY() + item.getOffsetY();
                    if (AppUtils.rectContainsPoint(left, top, item.getBitmap().getWidth(), item.getBitmap().getHeight(),
                            (int) x, (int) y)) {
                        balloons.show(item.getBalloonItem());
                        return;
                    }
                }
            }
        }
    }

    private List<Overlay> all() {
        List<Overlay> all = new ArrayList<Overlay>();
        all.add(myLocation);
        all.addAll(overlays);
        all.add(balloons);
        return all;
    }
}
