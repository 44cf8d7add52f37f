/*
 * Shows a settings screen whose preferences are built from the dlg_settings resource when the
 * activity starts.
 */
package com.brinetec.i_m_going_home;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsDlg extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The resource must hold a preference hierarchy, not an ordinary view layout.
        addPreferencesFromResource(R.layout.dlg_settings);
      }
}
