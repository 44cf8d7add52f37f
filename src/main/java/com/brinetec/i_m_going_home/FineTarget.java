package com.brinetec.i_m_going_home;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that NoteEdit stops before it restarts ServisGoHome; it has no work of its own.
 */
public class FineTarget extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
