/*
 * Routes clicks by comparing the clicked view with the controller's h, i, j and k fields: zoom in,
 * zoom out, find my location, or toggling traffic jams on k. Turning jams back on restores the
 * icon index m and level n that TrafficLevelUpdater last stored.
 */
package unnamed;

import android.view.View;

import ru.yandex.yandexmapkit.MapController;

/**
* Обработка нажатий на кнопки.
*/
public class ZoomClickListener implements View.OnClickListener {
    final MapController controller;

    public ZoomClickListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
		if (v.equals(controller.h)) {
            controller.zoomIn();
		} else if (v.equals(controller.i)) {
            controller.zoomOut();
		} else if (v.equals(controller.j)) {
            controller.f.getMyLocation().findMe();
		} else if (v.equals(controller.k)) {
            if (controller.isJamsVisible()) {
                controller.k.setBackgroundDrawable(controller.l[0]);
                controller.k.setText("");
                controller.setJamsVisible(false);
			} else {
                controller.k.setBackgroundDrawable(controller.l[controller.m]);
                // A negative n, stored when there is no level, leaves the text unchanged.
                if (controller.n >= 0) {
                    controller.k.setText(String.valueOf(controller.n));
				}
                controller.setJamsVisible(true);
			}
		}
	}

}
