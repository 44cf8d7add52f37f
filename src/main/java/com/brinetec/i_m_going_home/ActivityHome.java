/*
 * Inflates the main layout and then hands three button ids to opens, which gives each button a
 * click listener that starts one fixed activity class.
 */
package com.brinetec.i_m_going_home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher screen: its buttons open the map, the home map and the settings.
 */
public class ActivityHome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the opens calls, because findViewById looks the buttons up in this
        // layout and finds none before it is set.
        setContentView(R.layout.main);
        opens(R.id.kard, MapYandex.class);
        opens(R.id.kardhome, MapYandexDom.class);
        opens(R.id.pref, SettingsDlg.class);
    }

    /**
     * Each click builds a new explicit Intent from this activity, so every click starts the screen
     * again.
     */
    private void opens(int buttonId, final Class<? extends Activity> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(ActivityHome.this, screen));
            }
        });
    }
}
