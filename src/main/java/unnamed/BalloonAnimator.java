/*
 * Timer task that, on each tick, grows a balloon item's r by 6.5 times a factor from the overlay
 * and asks for a repaint. Once r passes 100 it caps r at 100, clears q and cancels the whole
 * timer.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonOverlay;

public class BalloonAnimator extends TimerTask
{

    final BalloonOverlay overlay;
    final BalloonItem item;
    final Timer timer;

    public BalloonAnimator(BalloonOverlay overlay, BalloonItem item, Timer timer)
    {
        this.overlay = overlay;
        this.item = item;
        this.timer = timer;
    }

    @Override
    public void run()
    {
        item.r = item.r + 6.5F * BalloonOverlay.a(overlay).a();
        // With a factor of 1, fifteen ticks reach 97.5 and the sixteenth gives 104, which is
        // capped to 100.
        if (item.r > 100F)
        {
            item.r = 100F;
            item.q = false;
            // Cancelling the Timer also discards every other task scheduled on it.
            timer.cancel();
        }
        // The repaint also runs on the final tick, so the capped value gets drawn.
        BalloonOverlay.b(overlay).notifyRepaint();
    }
}
