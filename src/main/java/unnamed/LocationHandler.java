/*
 * Android Handler that forwards messages 1 to 4 to the overlay methods a, b, c and d; message 1
 * also keeps rescheduling itself.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public final class LocationHandler extends Handler
{

    private final MyLocationOverlay overlay;

    /**
     * Handler() with no Looper uses the creating thread's Looper, so this must be built on a
     * thread that has one.
     */
    public LocationHandler(MyLocationOverlay overlay)
    {
        this.overlay = overlay;
    }

    @Override
    public void handleMessage(Message message)
    {
        // An exception from an overlay call is swallowed. For message 1 this also skips the
        // rescheduling, so the repeat stops until 1 is sent again.
        try
        {
            switch (message.what)
            {
            case 1:
                overlay.a();
                // repeat every 10 seconds
                removeMessages(1);
                // Removing pending 1 messages first keeps at most one repeat queued, even if 1 is
                // also sent from elsewhere.
                sendEmptyMessageDelayed(1, 10000L);
                break;

            case 2:
                overlay.b();
                break;

            case 3:
                overlay.c();
                break;

            case 4:
                overlay.d();
                break;

            default:
                break;
            }
        }
        catch (Exception exception) { }
    }
}
