/*
 * Drains the map's action queue on a worker thread and hands each action to every listener in the
 * map's q list, looping until the map's f flag turns true. Taking an action and delivering it
 * happen under two separate locks, so new actions can be queued while listeners run.
 */
package unnamed;

import java.util.List;

import ru.yandex.yandexmapkit.MapController$Map;
import ru.yandex.yandexmapkit.map.OnMapListener;

/**
 * Runnable, ожидающий событий карты и рассылающий их всем подписанным слушателям,
 * пока карта не остановлена.
 */
public class MapActionDispatcher implements Runnable {
	/**
	 * Экземпляр главной карты
	 */
    final MapController$Map map;

    public MapActionDispatcher(MapController$Map map) {
        this.map = map;
    }

    @Override
    public void run() {
		// Any exception, including an InterruptedException from wait, is swallowed and the loop
		// re-checks f.
		while (!map.f) {
			try {
				MapAction action = null;
                synchronized (map.t) {
                    if (!map.r.isEmpty()) {
                        action = (MapAction) map.r.getFirst();
                        map.r.remove(action);
					} else {
                        // Blocks until another thread notifies on map.t; the outer loop then
                        // re-checks f and the queue, which also covers spurious wakeups.
                        map.t.wait();
					}
				}

				if (action != null) {
                    synchronized (map.s) {
                        for (OnMapListener onMapListener : (List<OnMapListener>) map.q) {
							onMapListener.onMapActionEvent(action);
						}
					}
				}
			} catch (Exception ignored) {
			}
		}
	}

}
