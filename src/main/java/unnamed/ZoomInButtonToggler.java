/*
 * Disables the view in the controller's h field and re-enables the one in i if needed; it changes
 * views, so it belongs on the thread that owns them.
 */
package unnamed;

import ru.yandex.yandexmapkit.MapController;

public class ZoomInButtonToggler implements Runnable {

    final MapController controller;

    public ZoomInButtonToggler(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.h.setEnabled(false);

        if (!controller.i.isEnabled()) {
            controller.i.setEnabled(true);
        }
    }

}
