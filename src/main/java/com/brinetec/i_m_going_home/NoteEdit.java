/*
 * Form for naming a home point and saving it with its longitude and latitude. onCreate prefills
 * the coordinates from the shared "com.brinetec.settings" store and the title from a string
 * resource. If a row id comes through saved state or intent extras, populateFields replaces those
 * values with the row's. Every pause runs saveState, which writes the parsed point and title back
 * to the store and inserts or updates a row through NotesDbAdapter. The Go button also stops
 * FineTarget and restarts ServisGoHome. mRowId links these steps: it stays null until the first
 * successful insert and is then used for updates.
 */
package com.brinetec.i_m_going_home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class NoteEdit extends Activity {
	public static final String SHARED_PREFERENCES_NAME = "com.brinetec.settings"; 
	public static final String LATITUDEIN= "latitudeIN";
	public static final String LONGITUDEIN = "longitudeIN";
	public static final String NAMEDOM = "namedomIN";
	
	public static final String EXT_LAT = "exlat";
	public static final String EXT_LON = "exlon";
    
	private EditText mTitleText;
    private EditText mLonText;
    private EditText mLatText;
    /**
     * Null means no row exists yet. It is set from saved state, from intent extras or by the first
     * insert that returns a positive id.
     */
    private Long mRowId;
    private NotesDbAdapter mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // The adapter is opened before any populateFields or saveState call and is closed in
        // onDestroy.
        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();
        
        setContentView(R.layout.note_edit);
        setTitle(R.string.edit_note);
        
        mTitleText = (EditText) findViewById(R.id.title);
        mLonText =  (EditText) findViewById(R.id.lonedit);
        mLatText =  (EditText) findViewById(R.id.latedit);
        
        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        
        // With nothing stored, getFloat returns 0 and the field shows "0.0".
        float lonedit = settings.getFloat(LONGITUDEIN, 0);
        final String lonstr = Float.toString(lonedit);
        mLonText.setText(lonstr);
        
        float latedit = settings.getFloat(LATITUDEIN, 0);
        final String latstr = Float.toString(latedit);
        mLatText.setText(latstr);
        
        String nulldom=getString(R.string.nulldomm);
        mTitleText.setText(nulldom);



        
        Button confirmButton = (Button) findViewById(R.id.confirm);
        Button GoButton = (Button) findViewById(R.id.saveGo);

        // Saved state is checked before extras, so after recreation the form keeps the row it
        // already inserted instead of creating a second one.
        mRowId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("_id");
        if (mRowId == null) {
            Bundle extras = getIntent().getExtras();            
            mRowId = extras != null ? extras.getLong("_id")  
                                    : null;
        }
        
        // populateFields also runs from onResume, so on a first start the row is read twice; in
        // both cases the row's values overwrite the prefilled ones.
        populateFields();
        
        confirmButton.setOnClickListener(new View.OnClickListener() {

            // Confirm saves nothing itself: finish() leads to onPause, which calls saveState and
            // returns to ActivityHome.
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }

        });
        
        
   GoButton.setOnClickListener(new View.OnClickListener() {

                // saveAndGo saves once, and finish() then leads to onPause saving again and
                // returning to ActivityHome. If the insert returned an id, that second pass
                // updates the same row.
                public void onClick(View view) {
                	saveAndGo();
                	
                    
                	setResult(RESULT_OK);
                    finish();
                    

                }

            });
        
    }
    
     
    
    
    /**
     * Does nothing without a row id. Otherwise it loads the title, keylon and keylat columns. If
     * the last pause skipped saving because a coordinate did not parse, this brings back the row's
     * older values on resume.
     */
    private void populateFields() {
        if (mRowId != null) {
            Cursor note = mDbHelper.fetchNote(mRowId);
            startManagingCursor(note);
            mTitleText.setText(note.getString(
                    note.getColumnIndexOrThrow("title")));
            mLonText.setText(note.getString(
                    note.getColumnIndexOrThrow("keylon")));
            mLatText.setText(note.getString(
                    note.getColumnIndexOrThrow("keylat")));
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveState runs before the id goes into the bundle, so a row inserted during this call is
        // the one recorded.
        saveState();
        outState.putSerializable("_id", mRowId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        populateFields();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }
    
    /**
     * Runs on every pause. Empty or non-numeric coordinate text saves nothing. Only a pause that
     * finishes the form returns to ActivityHome.
     */
    private void saveState() {
        final String title = mTitleText.getText().toString();
        final float keylonf, keylatf;
        try {
            // The early return skips every write, so a changed title is lost too whenever either
            // coordinate fails to parse.
            keylonf = Float.valueOf(mLonText.getText().toString());
            keylatf = Float.valueOf(mLatText.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        // The database keeps the text as typed, while the store gets the parsed floats. For
        // example, "37.60" stays "37.60" in the row, while the store holds 37.6.
        final String keylon = mLonText.getText().toString();
        final String keylat = mLatText.getText().toString();
        
        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	     final SharedPreferences.Editor editor = settings.edit();
	     
	  // сохраняем настройки
 		 editor.putFloat(LATITUDEIN, keylatf);
 		 editor.putFloat(LONGITUDEIN, keylonf);
 		 editor.putString(NAMEDOM, title);
 		 editor.commit();
        
        if (mRowId == null) {
            long id = mDbHelper.createNote(title, keylon, keylat);
            // A failed insert leaves mRowId null, so the next save tries to insert again.
            if (id > 0) {
                mRowId = id;
            }
        } else {
            mDbHelper.updateNote(mRowId, title, keylon, keylat);
        }
         
 	
 	Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
	// CLEAR_TOP brings an existing ActivityHome to the top and removes the activities above it in
	// the task.
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	if (isFinishing()) {
	    startActivity(intent);
	}
    }

    
    /**
     * Makes the same writes as saveState and then restarts the services. On a parse failure it
     * returns before touching the services, but finish() still follows in the click handler.
     */
    private void saveAndGo() {
        final String title = mTitleText.getText().toString();
        final float keylonf, keylatf;
        try {
            keylonf = Float.valueOf(mLonText.getText().toString());
            keylatf = Float.valueOf(mLatText.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        final String keylon = mLonText.getText().toString();
        final String keylat = mLatText.getText().toString();
        
        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	     final SharedPreferences.Editor editor = settings.edit();
	     
	  // сохраняем настройки
 		 editor.putFloat(LATITUDEIN, keylatf);
 		 editor.putFloat(LONGITUDEIN, keylonf);
 		 editor.putString(NAMEDOM, title);
 		 editor.commit();
        
        if (mRowId == null) {
            long id = mDbHelper.createNote(title, keylon, keylat);
            if (id > 0) {
                mRowId = id;
            }
        } else {
            mDbHelper.updateNote(mRowId, title, keylon, keylat);
        }
        // Stopping ServisGoHome first means a running instance goes through a new start, rather
        // than only receiving another start request.
        stopService(new Intent(this, ServisGoHome.class));
        stopService(new Intent(this, FineTarget.class));
        startService(new Intent(this, ServisGoHome.class));
        // finish() follows, and its onPause returns to ActivityHome.
    }
    
   
    
}
