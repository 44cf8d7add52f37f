/*
 * Runs on the render thread of MapSurfaceView and maps message codes to its actions: 0 draws a
 * frame and 1 quits the render looper, while other codes and any exception are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

/*
 * Обработчик сообщений потока рендера MapSurfaceView.
 */
final class RenderHandler extends Handler {

    private final MapSurfaceView owner;

    RenderHandler(MapSurfaceView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // render
                case 0:
                    owner.drawFrame();
                    break;
                //quit
                case 1:
                    owner.quitRenderLoop();
                    break;
            }
        } catch (Exception e) {
        }
    }

}
