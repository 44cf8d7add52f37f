/*
 * Mirror of ZoomInButtonToggler: disables the view in i and re-enables the one in h if it was
 * disabled, and likewise belongs on the views' thread.
 */
package unnamed;

import ru.yandex.yandexmapkit.MapController;

public class ZoomOutButtonToggler implements Runnable {

    final MapController controller;

    public ZoomOutButtonToggler(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.i.setEnabled(false);

        if (!controller.h.isEnabled()) {
            controller.h.setEnabled(true);
        }
    }

}
