/*
 * Robolectric tests for the launcher, the NoteEdit form, the distance service and the settings
 * screen, run against the app's real layouts, shared preferences and SQLite database. The settings
 * helper opens the same private preferences file that the form and the service use. The started
 * helper reduces a recorded intent to its target class name, so the assertions compare class
 * names. Tests drive views with setText and performClick, then step the lifecycle with pause and
 * resume, because the form writes its fields to preferences when it pauses.
 */
package com.brinetec.i_m_going_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The launcher, the form, the service and the settings. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences settings() {
        return app.getSharedPreferences(NoteEdit.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Robolectric records the explicit intents these screens send, so getComponent is set.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void homeButtonsOpenTheMapsAndSettings() {
        // setup runs create, start and resume, so the listeners wired in onCreate exist before the
        // clicks.
        Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.kard).performClick();
        // getNextStartedActivity pops recorded intents in order, so each click is checked against
        // the one intent it produced.
        assertEquals(MapYandex.class.getName(), started(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.kardhome).performClick();
        assertEquals(MapYandexDom.class.getName(), started(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.pref).performClick();
        assertEquals(SettingsDlg.class.getName(), started(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void confirmSavesTheFormAsANewRow() {
        // The form is expected to show these floats as the text 55.75 and 37.5, and to show the
        // nulldomm string as the name when no name is stored.
        settings().edit().putFloat(NoteEdit.LATITUDEIN, 55.75f).putFloat(NoteEdit.LONGITUDEIN, 37.5f).commit();
        ActivityController<NoteEdit> form = Robolectric.buildActivity(NoteEdit.class).setup();
        EditText title = form.get().findViewById(R.id.title);
        assertEquals(app.getString(R.string.nulldomm), title.getText().toString());
        assertEquals("37.5", ((EditText) form.get().findViewById(R.id.lonedit)).getText().toString());
        assertEquals("55.75", ((EditText) form.get().findViewById(R.id.latedit)).getText().toString());
        title.setText("Dacha");
        ((EditText) form.get().findViewById(R.id.latedit)).setText("56.5");
        form.get().findViewById(R.id.confirm).performClick();
        // Confirm finishes the form. The saved values are checked only after pause.
        assertTrue(form.get().isFinishing());
        form.pause();

        assertEquals("Dacha", settings().getString(NoteEdit.NAMEDOM, null));
        assertEquals(56.5f, settings().getFloat(NoteEdit.LATITUDEIN, 0), 0);
        // The first insert into an empty table gets _id 1, which is why the new row is fetched as
        // 1.
        Cursor row = new NotesDbAdapter(app).open().fetchNote(1);
        assertEquals("Dacha", row.getString(row.getColumnIndexOrThrow("title")));
        assertEquals("37.5", row.getString(row.getColumnIndexOrThrow("keylon")));
        assertEquals("56.5", row.getString(row.getColumnIndexOrThrow("keylat")));
        // The launcher is started as the form closes.
        assertEquals(ActivityHome.class.getName(), started(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void formStartedWithARowIdUpdatesThatRow() {
        NotesDbAdapter notes = new NotesDbAdapter(app).open();
        notes.createNote("Work", "30.1", "50.2");
        // With two rows the test can show that only the row named by the _id extra changes. second
        // is 2.
        long second = notes.createNote("Home", "37.6", "55.7");
        // The _id extra is a long. Its presence makes the form fill its fields from that row and
        // save back into it.
        ActivityController<NoteEdit> form = Robolectric.buildActivity(NoteEdit.class,
                new Intent(app, NoteEdit.class).putExtra("_id", second)).setup();
        EditText title = form.get().findViewById(R.id.title);
        assertEquals("Home", title.getText().toString());
        assertEquals("55.7", ((EditText) form.get().findViewById(R.id.latedit)).getText().toString());
        title.setText("Flat");
        form.get().findViewById(R.id.confirm).performClick();
        form.pause();

        Cursor row = notes.fetchNote(second);
        assertEquals("Flat", row.getString(row.getColumnIndexOrThrow("title")));
        // Index 1 is title in fetchNote's projection, so row 1 still reads Work.
        assertEquals("Work", notes.fetchNote(1).getString(1));
        // No row past the second exists, so confirm updated the row and inserted nothing.
        assertEquals(0, notes.fetchNote(second + 1).getCount());
    }

    @Test
    public void goSavesAndRestartsTheHomeService() {
        ActivityController<NoteEdit> form = Robolectric.buildActivity(NoteEdit.class).setup();
        ((EditText) form.get().findViewById(R.id.lonedit)).setText("37.25");
        // saveGo stores the point without a confirm click.
        form.get().findViewById(R.id.saveGo).performClick();

        assertEquals(37.25f, settings().getFloat(NoteEdit.LONGITUDEIN, 0), 0);
        assertEquals(app.getString(R.string.nulldomm), settings().getString(NoteEdit.NAMEDOM, null));
        // Stopped services are popped in order: ServisGoHome first, then FineTarget, and after
        // that ServisGoHome is started anew.
        assertEquals(ServisGoHome.class.getName(), started(shadowOf(app).getNextStoppedService()));
        assertEquals(FineTarget.class.getName(), started(shadowOf(app).getNextStoppedService()));
        assertEquals(ServisGoHome.class.getName(), started(shadowOf(app).getNextStartedService()));
        form.pause();
        assertEquals(ActivityHome.class.getName(), started(shadowOf(app).getNextStartedActivity()));
        // After saveGo and the pause, exactly one activity start is recorded.
        assertNull(shadowOf(app).getNextStartedActivity());
        // saveGo and the pause together write one row: row 1 exists and row 2 does not.
        assertEquals(1, new NotesDbAdapter(app).open().fetchNote(1).getCount());
        assertEquals(0, new NotesDbAdapter(app).open().fetchNote(2).getCount());
    }

    @Test
    public void pauseWithoutFinishingStaysAndSkipsAClearedField() {
        settings().edit().putFloat(NoteEdit.LATITUDEIN, 55.75f).commit();
        ActivityController<NoteEdit> form = Robolectric.buildActivity(NoteEdit.class).setup();
        EditText lat = form.get().findViewById(R.id.latedit);
        // An empty field is skipped on pause, so the stored latitude stays at 55.75.
        lat.setText("");
        form.pause();
        assertEquals(55.75f, settings().getFloat(NoteEdit.LATITUDEIN, 0), 0);

        form.resume();
        lat.setText("56.5");
        form.pause();
        assertEquals(56.5f, settings().getFloat(NoteEdit.LATITUDEIN, 0), 0);
        // Pausing while the form is not finishing starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        form.resume();
        lat.setText("");
        // With latitude cleared, saveGo starts no service.
        form.get().findViewById(R.id.saveGo).performClick();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Builds a GPS fix stamped with both the wall clock and the elapsed-realtime clock, so it
     * carries a current time.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void homeServiceTellsTheDistanceForEachFix() {
        settings().edit().putFloat(NoteEdit.LATITUDEIN, 55.75f).putFloat(NoteEdit.LONGITUDEIN, 37.5f).commit();
        // startCommand runs onStartCommand, which reads the stored point and registers the GPS
        // listener.
        ServiceController<ServisGoHome> service = Robolectric.buildService(ServisGoHome.class).create().startCommand(0, 1);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

        float[] metres = new float[1];
        // The expected text is computed with the same call and the same float home values, so the
        // test holds whatever the exact metres are. A 0.01 degree step in latitude is roughly 1.1
        // km.
        Location.distanceBetween(55.76, 37.5, 55.75f, 37.5f, metres);
        locations.simulateLocation(fix(55.76, 37.5));
        // Running the main looper delivers the fix to the listener and shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.dodomm) + " " + (int) metres[0], ShadowToast.getTextOfLatestToast());
        // Moves the clock on two seconds, past the service's one-second interval, before the next
        // fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location.distanceBetween(55.75, 37.52, 55.75f, 37.5f, metres);
        locations.simulateLocation(fix(55.75, 37.52));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.dodomm) + " " + (int) metres[0], ShadowToast.getTextOfLatestToast());

        service.destroy();
        // onDestroy removed the listener, so the later fix shows no toast and the count stays at
        // the two already shown.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        locations.simulateLocation(fix(55.0, 37.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void settingsStoreTheLayerThatTheNextMapUses() {
        SettingsDlg dialog = Robolectric.buildActivity(SettingsDlg.class).setup().get();
        ListPreference layer = (ListPreference) dialog.findPreference("listKart");
        // satellite is the starting value of listKart, which has three entries.
        assertEquals("satellite", layer.getValue());
        assertEquals(3, layer.getEntries().length);
        layer.setValue("scheme");
        assertEquals("scheme", PreferenceManager.getDefaultSharedPreferences(app).getString("listKart", null));

        MapYandex map = Robolectric.buildActivity(MapYandex.class).setup().get();
        // Once the value is scheme, a newly built map uses the first layer in its list.
        assertEquals(map.mMapController.getListMapLayer().get(0), map.mMapController.getCurrentMapLayer());
    }
}
