/*
 * Updates the view in the controller's k field from a JamsInfo, setting background drawable
 * l[iconIndex] and the level as text. Index 4, or a null info, means no level, so the text is
 * cleared and n set to -1. The stored m and n let ZoomClickListener restore the view later.
 */
package unnamed;

import ru.yandex.yandexmapkit.MapController;

public class TrafficLevelUpdater implements Runnable {

    final MapController controller;
    final JamsInfo info;

    public TrafficLevelUpdater(MapController controller, JamsInfo info) {
        this.controller = controller;
        this.info = info;
    }

    @Override
    public void run() {
        if (info != null) {
            controller.k.setBackgroundDrawable(controller.l[info.iconIndex]);
			if (info.iconIndex != 4) {
                controller.k.setText(String.valueOf(info.level));
                controller.n = info.level;
			} else {
                controller.k.setText("");
                controller.n = -1;
			}
            controller.m = info.iconIndex;
		} else {
            controller.k.setBackgroundDrawable(controller.l[4]);
            controller.k.setText("");
            controller.m = 4;
            controller.n = -1;
		}		
	}

}
