/*
 * Smoke test: each of the five activities is built through create, start and resume, and must
 * yield a decor view without throwing.
 */
package com.brinetec.i_m_going_home;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void everyActivityStarts() {
        // A raw Class array holds the screens, so a new screen only needs adding here.
        for (Class<? extends Activity> screen : new Class[] { ActivityHome.class, MapYandex.class,
                MapYandexDom.class, NoteEdit.class, SettingsDlg.class }) {
            assertNotNull(Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView());
        }
    }
}
