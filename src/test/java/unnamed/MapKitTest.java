/*
 * Runs the MapYandex screen end to end on Robolectric. Each test stores a home point in shared
 * preferences, builds the activity, then grabs its MapController and MapSurfaceView. It then feeds
 * surface callbacks, synthetic touches, network location fixes and button clicks, and checks zoom,
 * centre, buttons, overlay sizes and map actions. Button toggles and location updates are posted
 * to the main looper, so tests idle it before asserting. Creating the surface lets map actions
 * reach listeners, and destroying it stops them and ends location updates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brinetec.i_m_going_home.MapYandex;
import com.brinetec.i_m_going_home.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSurfaceView;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/** The map kit's parts in unnamed, joined through the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapKitTest {

    /** A surface whose canvas draws into a bitmap, as a device's surface draws to the screen. */
    @Implements(SurfaceView.class)
    public static class ShadowBitmapSurfaceView extends ShadowSurfaceView {
        /**
         * The test sets this bitmap before the surface is created. Each lockCanvas wraps it in a
         * new Canvas, so rendered frames can be read back pixel by pixel.
         */
        static Bitmap frame;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(frame);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // Returning the shared holder means the callbacks the view registers are the ones
            // surface() later invokes.
            return holder;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private Activity screen;
    private MapController map;
    private MapSurfaceView surface;

    /**
     * The home point is committed under MapYandex's preference keys before setup, so the activity
     * sees it while starting. Child 0 of the MapView is the map's surface.
     */
    private void openMap(float homeLat, float homeLon) {
        app.getSharedPreferences(MapYandex.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putFloat(MapYandex.LATITUDEIN, homeLat).putFloat(MapYandex.LONGITUDEIN, homeLon).commit();
        screen = Robolectric.buildActivity(MapYandex.class).setup().get();
        MapView view = screen.findViewById(R.id.map);
        map = view.getMapController();
        surface = (MapSurfaceView) view.getChildAt(0);
    }

    /**
     * Every registered callback gets surfaceChanged with the view's size first and then
     * surfaceCreated. When destroying, it gets only surfaceDestroyed.
     */
    private void surface(boolean created) {
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) {
            if (created) {
                callback.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
                callback.surfaceCreated(surface.getHolder());
            } else {
                callback.surfaceDestroyed(surface.getHolder());
            }
        }
    }

    /**
     * The varargs hold one x,y pair per pointer, and each pointer gets id k as a finger. down and
     * at become the event's down time and event time, which set the tap and double-tap timing.
     */
    private void touch(long down, long at, int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int k = 0; k < properties.length; k++) {
            properties[k] = new MotionEvent.PointerProperties();
            properties[k].id = k;
            properties[k].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[k] = new MotionEvent.PointerCoords();
            coords[k].x = xy[2 * k];
            coords[k].y = xy[2 * k + 1];
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(down, at, action, properties.length, properties, coords, 0, 0,
                1, 1, 0, 0, 0, 0));
    }

    /**
     * The fix is stamped with the current wall-clock and elapsed-realtime times.
     */
    private static Location networkFix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = ShadowBitmapSurfaceView.class)
    public void renderLoopDrawsTheMapThenItemsByPriority() throws Exception {
        openMap(55.7f, 37.5f);
        // The frame is sized to the surface before surface(true) starts drawing into it.
        ShadowBitmapSurfaceView.frame = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(),
                Bitmap.Config.ARGB_8888);
        map.getOverlayManager().getMyLocation().findMe();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(networkFix(55.7, 37.5, 30));
        idle();
        surface(true);
        Bitmap frame = ShadowBitmapSurfaceView.frame;
        int x = surface.getWidth() / 2, y = surface.getHeight() / 2;
        // The fix lands on the home point at the centre. The loop polls up to 100 times at 50 ms,
        // about 5 s, until the centre shows the location dot's colour.
        for (int wait = 0; wait < 100 && frame.getPixel(x, y) != 0xff1e88e5; wait++) {
            Thread.sleep(50);
        }
        surface(false);
        // The corner is covered only by the map's background colour.
        assertEquals(0xff3b4a3a, frame.getPixel(0, 0));
        // my location's dot (priority 126) over the home marker, over the accuracy circle
        assertEquals(0xff1e88e5, frame.getPixel(x, y));
        // 12 px right of the centre, the colour of an item drawn beneath the dot shows through.
        assertEquals(200, Color.red(frame.getPixel(x + 12, y)));
        assertEquals(30, Color.green(frame.getPixel(x + 12, y)));
    }

    @Test
    public void gesturesMoveAndZoomTheMap() {
        openMap(55.7f, 37.5f);
        float w = surface.getWidth(), h = surface.getHeight();
        long t = SystemClock.uptimeMillis();
        // Moving the finger 60 px right and 40 px down should bring the point that sat 60 px left
        // and 40 px up of the centre into the centre. That point is captured before the drag.
        GeoPoint dragged = map.getGeoPoint(new ScreenPoint(w / 2 - 60, h / 2 - 40));
        touch(t, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100);
        touch(t, t + 20, MotionEvent.ACTION_MOVE, 160, 140);
        touch(t, t + 30, MotionEvent.ACTION_UP, 160, 140);
        assertEquals(dragged.getLat(), map.getMapCenter().getLat(), 1e-5);
        assertEquals(dragged.getLon(), map.getMapCenter().getLon(), 1e-5);

        t += 1000;
        touch(t, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(t, t + 30, MotionEvent.ACTION_UP, 100, 100);
        touch(t + 130, t + 130, MotionEvent.ACTION_DOWN, 100, 100);
        touch(t + 130, t + 160, MotionEvent.ACTION_UP, 100, 100);
        // Two taps 100 ms apart form a double tap, which calls zoomIn.
        assertEquals(17f, map.getZoomCurrent(), 0);

        t += 1000;
        // The pointer index 1 sits in the action's index bits, so this event means a second finger
        // went down.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(t, t, MotionEvent.ACTION_DOWN, 100, 200);
        touch(t, t + 10, second, 100, 200, 200, 200);
        touch(t, t + 20, MotionEvent.ACTION_MOVE, 125, 200, 175, 200);
        // The fingers close from 100 px to 50 px apart, a scale of 0.5. onScale adds log2(0.5) =
        // -1 to the zoom at scale start, so 17 becomes 16.
        assertEquals(16f, map.getZoomCurrent(), 1e-5);
        touch(t, t + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                125, 200, 175, 200);
        touch(t, t + 40, MotionEvent.ACTION_UP, 125, 200);
        // a short touch of two fingers is a two-finger tap as well: one step out
        assertEquals(15f, map.getZoomCurrent(), 1e-5);

        final float[] down = new float[2];
        // The proxy records onTouchDown's coordinates and returns null for every call it receives.
        MapGestureListener gestures = new MapGestureListener(app, new GestureConfig((MapGestureCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { MapGestureCallbacks.class },
                        (proxy, method, args) -> {
                            if (method.getName().equals("onTouchDown")) {
                                down[0] = (Float) args[0];
                                down[1] = (Float) args[1];
                            }
                            return null;
                        })));
        // The listener works on its own, without a map, and reports the raw ACTION_DOWN
        // coordinates.
        gestures.processTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, 30, 40, 0));
        assertEquals(30f, down[0], 0);
        assertEquals(40f, down[1], 0);
    }

    @Test
    public void buttonsZoomToTheLimitsAndToggleJams() {
        openMap(55.7f, 37.5f);
        assertEquals(View.VISIBLE, map.h.getVisibility());
        map.h.performClick();
        // h is zoom in. Reaching MAX_ZOOM makes setZoomCurrent post ZoomInButtonToggler, which
        // only runs once the looper is idled.
        idle();
        assertEquals(17f, map.getZoomCurrent(), 0);
        assertFalse(map.h.isEnabled());
        map.i.performClick();
        idle();
        // Between the limits, the posted runnable enables both zoom buttons again.
        assertTrue(map.h.isEnabled() && map.i.isEnabled());
        map.setZoomCurrent(2);
        map.i.performClick();
        idle();
        // From zoom 2, one step out reaches MIN_ZOOM, which disables zoom out.
        assertEquals(1f, map.getZoomCurrent(), 0);
        assertFalse(map.i.isEnabled());
        assertTrue(map.h.isEnabled());

        map.k.performClick();
        assertTrue(map.isJamsVisible());
        new TrafficLevelUpdater(map, new JamsInfo(2, 7)).run();
        // A traffic level of 2 selects the third background in l, and the number 7 is shown as the
        // button's text.
        assertSame(map.l[2], map.k.getBackground());
        assertEquals("7", map.k.getText().toString());
        map.k.performClick();
        assertFalse(map.isJamsVisible());
        // Turning jams off restores the "off" background l[0].
        assertSame(map.l[0], map.k.getBackground());
        map.k.performClick();
        // Turning jams on again brings back the last shown number without a new update.
        assertEquals("7", map.k.getText().toString());
        new TrafficLevelUpdater(map, null).run();
        assertSame(map.l[4], map.k.getBackground());
        // Missing jams info selects the "unknown" background l[4] and resets the level n to -1.
        assertEquals(-1, map.n);
    }

    @Test
    public void findMeFollowsNetworkFixes() {
        openMap(55.7f, 37.5f);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        map.j.performClick();
        // The find-me button j registers exactly one listener with the network provider.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        locations.simulateLocation(networkFix(55.8, 37.7, 100));
        idle();
        MyLocationOverlay me = map.getOverlayManager().getMyLocation();
        assertEquals(55.8, map.getMapCenter().getLat(), 1e-9);
        assertTrue(me.h.isVisible() && me.i.isVisible());
        // 100 m at latitude 55.8 and zoom 16, where a pixel is 2.3887 * cos(55.8) metres
        assertEquals(100 / (2.3887 * Math.cos(Math.toRadians(55.8))), me.i.getRadius(), 1.5);

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        locations.simulateLocation(networkFix(55.81, 37.71, 100));
        idle();
        assertEquals(55.81, me.h.getGeoPoint().getLat(), 1e-9);
        // The second fix moves the location item, but the map centre stays on the first fix.
        assertEquals(55.8, map.getMapCenter().getLat(), 1e-9);
        // the handler's 10 s refresh sizes the circle for the new zoom
        float radius = me.i.getRadius();
        map.zoomOut();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // One zoom step out doubles the metres per pixel, so the radius halves to about 37 px.
        assertEquals(radius / 2, me.i.getRadius(), 0.5);

        surface(true);
        surface(false);
        // After the surface is destroyed, no location listener remains on any provider.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void mapActionsReachTheListenersWhileTheMapRuns() throws Exception {
        openMap(55.7f, 37.5f);
        final List<MapAction> heard = new ArrayList<MapAction>();
        // Listeners in q are guarded by lock s, so the registration holds that lock.
        synchronized (map.g().s) {
            map.g().q.add(new OnMapListener() {
                public void onMapActionEvent(MapAction action) {
                    synchronized (heard) {
                        heard.add(action);
                        heard.notifyAll();
                    }
                }
            });
        }
        // Creating the surface starts the map, so posted actions are queued rather than dropped.
        surface(true);
        map.setPositionNoAnimationTo(new GeoPoint(50, 30));
        map.zoomOut();
        synchronized (heard) {
            for (int wait = 0; wait < 50 && heard.size() < 2; wait++) {
                // The wait is bounded at 50 tries of 100 ms for the MOVE and ZOOM actions.
                heard.wait(100);
            }
        }
        assertEquals(MapAction.MOVE, heard.get(0).type);
        assertEquals(50, heard.get(0).center.getLat(), 0);
        assertEquals(MapAction.ZOOM, heard.get(1).type);
        // Each action carries the zoom current when it was posted, here one step out from 16.
        assertEquals(15f, heard.get(1).zoom, 0);

        surface(false);
        // Destroying the surface stops the map (f is true) and clears the queue r.
        assertTrue(map.g().f);
        map.zoomOut();
        // While the map is stopped, post discards actions, so this zoom leaves r empty.
        assertTrue(map.g().r.isEmpty());
    }

    @Test
    public void layersComeFromTheStartupConfig() {
        openMap(0, 0);
        List<MapLayer> layers = map.getListMapLayer();
        assertEquals(3, layers.size());
        assertEquals("scheme", layers.get(0).name);
        assertEquals("sat", layers.get(1).request);
        assertFalse(layers.get(1).allowsNightMode);
        // The three layers come from MapController's built-in startup config. The second has
        // allows_night_mode "no", and the third has id 3.
        assertEquals(3, layers.get(2).id);
    }
}
