/*
 * Robolectric tests for the two map activities: the layer, zoom and centre they open with, the
 * home marker and its balloon text, a long press on the map, and a tap on the marker. storeHome
 * writes the preferences the screens read. controller reaches the MapController inside the
 * MapView. homeMarker picks out the marker as the overlay item that has a balloon. Touches go
 * straight to the MapView's first child, and the main looper is advanced so timed gesture
 * callbacks fire. Legacy graphics mode lets the balloon's drawn text be read back from a shadow
 * canvas.
 */
package com.brinetec.i_m_going_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/** The two map screens, long press and the home marker's balloon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MapScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private void storeHome(float lat, float lon, String name) {
        SharedPreferences.Editor editor = app.getSharedPreferences(MapYandex.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE).edit().putFloat(MapYandex.LATITUDEIN, lat).putFloat(MapYandex.LONGITUDEIN, lon);
        // A null name leaves NAMEDOM unset, so the screen shows its own fallback text.
        if (name != null) {
            editor.putString(MapYandex.NAMEDOM, name);
        }
        editor.commit();
    }

    private static MapController controller(Activity screen) {
        return ((MapView) screen.findViewById(R.id.map)).getMapController();
    }

    private static OverlayItem homeMarker(MapController controller) {
        // Returns the first item that has a balloon, or null if none has one.
        for (OverlayItem item : controller.getOverlayManager().a().keySet()) {
            if (item.getBalloonItem() != null) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void mapShowsHomeInTheChosenLayerAtZoom16() {
        storeHome(55.7f, 37.5f, "Dacha");
        // people is expected to select the third layer, index 2.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("listKart", "people").commit();
        MapController people = controller(Robolectric.buildActivity(MapYandex.class).setup().get());
        assertEquals(people.getListMapLayer().get(2), people.getCurrentMapLayer());
        // Both screens open at zoom 16.
        assertEquals(16f, people.getZoomCurrent(), 0);
        assertEquals(55.7f, people.getMapCenter().getLat(), 1e-6);
        assertEquals(37.5f, people.getMapCenter().getLon(), 1e-6);
        OverlayItem home = homeMarker(people);
        assertEquals(55.7f, home.getGeoPoint().getLat(), 1e-6);
        assertEquals("Dacha", home.getBalloonItem().getText());

        // The layer preference is read when the activity is created, so a new activity is built to
        // check that scheme selects index 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("listKart", "scheme").commit();
        MapController scheme = controller(Robolectric.buildActivity(MapYandex.class).setup().get());
        assertEquals(scheme.getListMapLayer().get(0), scheme.getCurrentMapLayer());
    }

    @Test
    public void homeMapZoomsWithoutMovingAndNamesNoHome() {
        // Home is stored at 50, 30 with no name.
        storeHome(50f, 30f, null);
        MapController map = controller(Robolectric.buildActivity(MapYandexDom.class).setup().get());
        assertEquals(map.getListMapLayer().get(1), map.getCurrentMapLayer());
        assertEquals(16f, map.getZoomCurrent(), 0);
        // The home map keeps a centre near 55.751 rather than moving to the stored 50, 30. Its
        // marker's balloon shows the nohomee text.
        assertEquals(55.751, map.getMapCenter().getLat(), 1e-9);
        assertEquals(app.getString(R.string.nohomee), homeMarker(map).getBalloonItem().getText());
    }

    private void longPressStoresPointAndOpensNoteEdit(Class<? extends Activity> screenClass) {
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        View surface = ((MapView) screen.findViewById(R.id.map)).getChildAt(0);
        // The expected point is taken from the same controller before the press, so the test needs
        // no conversion numbers of its own.
        GeoPoint expected = controller(screen).getGeoPoint(new ScreenPoint(100, 150));
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 150, 0));
        // Waiting the platform long-press timeout plus 100 ms lets the detector's delayed
        // long-press fire while the finger is still down. No ACTION_UP is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));

        SharedPreferences settings = app.getSharedPreferences(MapYandex.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The preferences hold floats, so the expected double coordinates are narrowed the same
        // way before the comparison.
        assertEquals((float) expected.getLat(), settings.getFloat(MapYandex.LATITUDEIN, 0), 0);
        assertEquals((float) expected.getLon(), settings.getFloat(MapYandex.LONGITUDEIN, 0), 0);
        // A long press also vibrates for 300 ms.
        assertEquals(300, shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        assertEquals(NoteEdit.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOnEitherMapStoresThePressedPoint() {
        // Any stored home will do. Both screens must store the pressed point, vibrate and open
        // NoteEdit.
        storeHome(10f, 20f, null);
        longPressStoresPointAndOpensNoteEdit(MapYandex.class);
        longPressStoresPointAndOpensNoteEdit(MapYandexDom.class);
    }

    @Test
    public void tapOnHomeMarkerOpensItsBalloonWithTheName() throws Exception {
        storeHome(55.7f, 37.5f, "Dacha");
        Activity screen = Robolectric.buildActivity(MapYandex.class).setup().get();
        MapController map = controller(screen);
        View surface = ((MapView) screen.findViewById(R.id.map)).getChildAt(0);
        // The map opens centred on home, so the centre's screen point is where the marker sits.
        ScreenPoint home = map.getScreenPoint(map.getMapCenter());
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, home.getX(), home.getY(), 0));
        // A down and an up 50 ms apart at the same spot make a tap.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, home.getX(), home.getY(), 0));

        BalloonItem balloon = homeMarker(map).getBalloonItem();
        // Polls up to 100 times, 50 ms apart, so about five seconds at most, until the balloon's
        // value reaches 100. Sleeping lets time pass for work that idling the looper does not
        // cover.
        for (int wait = 0; wait < 100 && balloon.r < 100; wait++) {
            Thread.sleep(50);
        }
        assertEquals(100f, balloon.r, 0);
        assertTrue(!balloon.q);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        assertNotNull(map.getOverlayManager().a().get(balloon));
        // The object found for the balloon draws it onto a 320 by 480 canvas, and the first text
        // drawn must be the stored name.
        map.getOverlayManager().a().get(balloon).draw(canvas, balloon);
        assertEquals("Dacha", ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnTextEvent(0).text);
    }
}
