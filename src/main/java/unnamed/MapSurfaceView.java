/*
 * Hosts the map on a SurfaceView and draws on its own thread, named ymm-main, which loops on an
 * Android Looper with a RenderHandler. The surface callbacks drive the life cycle: surfaceCreated
 * starts the thread once and waits for its handler, surfaceDestroyed marks the surface gone and
 * sends message 1 to quit the loop. Redraws are requested by posting message 0, and drawFrame
 * paints the controller's map and then each overlay item. Touch and trackball input go straight to
 * the MapController created in the constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.IRender;
import ru.yandex.yandexmapkit.overlay.OverlayItem;

/**
 * Компонента отрисовки элементов карты. Является наследником SurfaceView.
 */
public final class MapSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public static boolean sLogEnabled = false;
    public static boolean sDebugEnabled = false;

    public boolean paused = false;

    public int surfaceWidth = 0, surfaceHeight = 0;

    public Matrix drawMatrix;
    public Matrix touchMatrix;

    /**
     * Set when the render thread is started and cleared by quitRenderLoop, so a later
     * surfaceCreated starts a fresh thread.
     */
    volatile boolean threadStarted;
    private volatile Handler renderHandler;

	private final SurfaceHolder surfaceHolder;
    private MapController mapController;
    private MapView mapView;
    private ArrayList pendingMessages;
    private Thread renderThread;

	boolean drawEnabled = false;
    /**
     * Written on the UI thread and read on the render thread, hence volatile; surfaceInvalid
     * blocks requestRedraw and surfaceGone blocks drawing.
     */
    volatile boolean surfaceInvalid, surfaceGone;

	private synchronized void flushPendingMessages() {
		if (!pendingMessages.isEmpty()) {
			// the render thread may not have created its handler yet
			if (renderHandler == null) {
				// Waits once for 250 ms; if the handler is still null, the queued message codes
				// are dropped by the clear below.
				try {
					Thread.sleep(250);
				} catch (Exception ignored) {
				}
			}

			if (renderHandler != null) {
				for (Iterator itr = pendingMessages.iterator(); itr.hasNext();) {
					final Integer msg = (Integer) itr.next();
					renderHandler.sendEmptyMessage(msg);
				}
			}
			pendingMessages.clear();
		}

	}

    public MapSurfaceView(Context context, AttributeSet attrs, MapView mapView) {
		super(context, attrs);
        this.mapView = mapView;

		getResources().getDisplayMetrics();
        mapController = new MapController(this, mapView);

        pendingMessages = new ArrayList();

		/* set up the surface holder */
		this.surfaceHolder = getHolder();
		this.surfaceHolder.addCallback(this);
        surfaceInvalid = surfaceGone = true;

		setFocusableInTouchMode(true);
		setFocusable(true);

        surfaceHeight = surfaceWidth = 0;
	}

    public MapController getMapController() {
        return mapController;
    }

	public void setDrawEnabled(boolean flag) {
		drawEnabled = flag;
	}


	/**
	 * Запрос перерисовки в потоке рендера.
	 */
    public synchronized void requestRedraw() {
        if (!surfaceInvalid && (renderHandler != null)) {
			if (threadStarted) {
				try {
					// Removing any queued message 0 first collapses repeated requests into a
					// single pending redraw.
					renderHandler.removeMessages(0);
					renderHandler.sendEmptyMessage(0);
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Фактическая отрисовка всех отображаемых компонент: карты и оверлеев.
	 */
	public void drawFrame() {
        Canvas canvas = null;

        // drawEnabled is consumed by each frame, so a frame is drawn only when
        // mapController.g().h() returns true for it, and never once the surface is gone.
        if (mapController.g().h()) {
			setDrawEnabled(true);
		}
        if (surfaceGone) {
			setDrawEnabled(false);
		}

		if (drawEnabled) {
			setDrawEnabled(false);

			try {
				canvas = surfaceHolder.lockCanvas(null);
                mapController.a(canvas);
                
                Map<OverlayItem, IRender> map = mapController.getOverlayManager().a();
                OverlayItem[] arr = map.keySet().toArray(new OverlayItem[] {});
                // Overlay items are drawn in their natural ordering, later ones over earlier ones
                // on the canvas.
                Arrays.sort(arr);
                IRender render;
                for (OverlayItem item : arr) {
                  render = map.get(item);
                  render.draw(canvas, item);
				}

                if (canvas == null) {
                    return;
				}
			} catch (Throwable t) {
            } finally {
                // The canvas is posted only if lockCanvas returned one; any Throwable raised while
                // drawing is dropped.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		} else {
			if (renderHandler != null) {
				renderHandler.removeMessages(0);
				// When drawing is not allowed the thread polls again in 700 ms, replacing any
				// pending redraw, until a frame can be drawn.
				renderHandler.sendEmptyMessageDelayed(0, 700);
			}
		}
	}

	public void quitRenderLoop() {
		threadStarted = false;
		renderHandler = null;
		// Looper.myLooper() is the calling thread's looper, so this has to run on the render
		// thread, which RenderHandler does on message 1.
		Looper.myLooper().quit();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
        return mapController.a(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
        return mapController.b(event);
	}

	@Override
	public void run() {
		// The looper must exist before the RenderHandler is built, since that handler attaches to
		// the current thread's looper.
		Looper.prepare();
		renderHandler = new RenderHandler(this);

		flushPendingMessages();
		Looper.loop();
	}


	/* surface runnable */

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("mw", "surfaceChanged");
        try {
            surfaceWidth = width;
            surfaceHeight = height;
            mapController.a(width, height);
        } catch (Exception ignored) {
        }
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        Log.d("mw", "surfaceCreated");
		if (!threadStarted) {
			threadStarted = true;
			renderThread = new Thread(this, "ymm-main");
			renderThread.start();

			// Spins until run() has created the handler, so the messages flushed below reach it.
			while (renderHandler == null) {
				Thread.yield();
			}
		}

        surfaceGone = false;
		flushPendingMessages();
        mapController.i();
        Log.d("mw", "startAll");

		setFocusable(true);
		setFocusableInTouchMode(true);

		mapController.b();

        // requestRedraw does nothing while surfaceInvalid is set, so it is cleared only after the
        // controller calls above, just before the first redraw request.
        surfaceInvalid = false;
		requestRedraw();
	}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("mw", "surfaceDestroyed");
        // Setting these first stops requestRedraw from posting and drawFrame from drawing while
        // the thread shuts down.
        surfaceGone = true;
        surfaceInvalid = true;
        mapController.j();
        mapController.c();

        /* завершение цикла рендера */
        if (renderHandler != null) {
            try {
                renderHandler.sendEmptyMessage(1);
			} catch (Exception ignored) {
			}
		}
	}

}
