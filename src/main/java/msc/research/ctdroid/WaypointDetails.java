/*
 * Lets the user view and edit one waypoint row through a set of text fields, backed by a
 * WaypointStore opened in onCreate and closed in onDestroy. The row id comes from the saved state
 * or, when the launching intent carries extras, from its "_id" extra. With no id, the first save
 * inserts a new row and keeps the returned id, so later saves update that row. Fields are filled
 * from the database in onCreate and in each onResume, and written back in onPause, in onDestroy
 * and from the save menu item. The navigate item passes the id on to WaypointNavigatorActivity.
 */
package msc.research.ctdroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import msc.research.database.WaypointStore;

public class WaypointDetails extends android.support.v7.app.AppCompatActivity {

    private EditText rowIdText;
    private EditText latitudeText;
    private EditText longitudeText;
    private EditText heightText;
    private EditText accuracyText;
    private EditText gridXText;
    private EditText gridYText;
    private EditText gridHText;
    private EditText ctidText;
    private EditText timeText;
    private EditText providerText;
    private EditText descriptionText;
    private EditText codeText;

    /**
     * Null until a row exists; set from the saved state, from the intent, or from the id returned
     * by the first insert that succeeds.
     */
    private Long waypointId;
    private WaypointStore database;
    SharedPreferences preferences;


    /**
     * Does nothing when no row id is known, so a new waypoint starts with empty fields. Otherwise
     * each field is filled from its column in the row returned by findById. startManagingCursor
     * ties the cursor's life to this activity, which is why the cursor is not closed here.
     */
    private void loadWaypoint() {
        if (waypointId != null) {
            Cursor waypoint = database.findById(waypointId);
            startManagingCursor(waypoint);

            // Shows the id as text, so 42 becomes "42"; saveWaypoint never reads this field back.
            rowIdText.setText("" + waypointId);
            latitudeText.setText(waypoint.getString(
                    waypoint.getColumnIndexOrThrow("latitude")));
            longitudeText.setText(waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("longitude")));
            heightText.setText(waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("height")));
            accuracyText.setText(waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("accuracy")));
            gridXText.setText(waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("gridx")));
            gridYText.setText(waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("gridy")));
            gridHText.setText(waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("gridh")));
            ctidText.setText(waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("ctid")));
            timeText.setText(waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("time")));
            providerText.setText(waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("provider")));
            descriptionText.setText(waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("description")));
            codeText.setText(waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("code")));

        }
    }


    /**
     * Reads every editable field as a plain string with no parsing or checks, so empty or
     * non-numeric text is stored exactly as typed. It runs on every pause, on destroy and from the
     * save item, so it must not require the fields to be complete.
     */
    private void saveWaypoint() {
        String latitude = latitudeText.getText().toString();
        String longitude = longitudeText.getText().toString();
        String height = heightText.getText().toString();
        String accuracy = accuracyText.getText().toString();
        String gridx = gridXText.getText().toString();
        String gridy = gridYText.getText().toString();
        String gridh = gridHText.getText().toString();
        String ctid = ctidText.getText().toString();
        String time = timeText.getText().toString();
        String description = descriptionText.getText().toString();
        String provider = providerText.getText().toString();
        String code = codeText.getText().toString();

        if (waypointId == null) {
            // The store's argument order puts provider before description, unlike the order the
            // fields are read above.
            long id = database
                    .insert(latitude, longitude,height, accuracy, gridx, gridy, gridh, ctid, time, provider, description, code);
            // Only an id above zero is kept; otherwise waypointId stays null and the next save
            // tries another insert instead of an update.
            if (id > 0) {
                waypointId = id;
            }
        } else {
            database.update(waypointId, latitude, longitude,height, accuracy, gridx, gridy, gridh, ctid, time, provider, description, code);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waypoint_details);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);




        database = new WaypointStore(this);
        database.open();

        rowIdText = (EditText) findViewById(R.id.editTextRowId);
        latitudeText = (EditText) findViewById(R.id.editTextLatitude);
        longitudeText = (EditText) findViewById(R.id.editTextLongitude);
        heightText = (EditText) findViewById(R.id.editTextHeight);
        accuracyText = (EditText) findViewById(R.id.editTextAccuracy);
        gridXText = (EditText) findViewById(R.id.editTextGridX);
        gridYText = (EditText) findViewById(R.id.editTextGridY);
        gridHText = (EditText) findViewById(R.id.editTextGridH);
        ctidText = (EditText) findViewById(R.id.editTextCTID);
        timeText = (EditText) findViewById(R.id.editTextTimeStamp);
        providerText = (EditText) findViewById(R.id.editTextProvider);
        descriptionText = (EditText) findViewById(R.id.editTextDescription);
        codeText = (EditText) findViewById(R.id.editTextCode);


        waypointId = null;

        // The saved id is read first and is then replaced by the intent's "_id" whenever the
        // intent has any extras.
        Bundle extras = getIntent().getExtras();
        waypointId = (savedInstanceState != null) ? (Long) savedInstanceState.getSerializable("_id")
                : null;
        if (extras != null) {
            waypointId = extras.getLong("_id");
        }
        // Loaded here and again in onResume, which runs right after onCreate.
        loadWaypoint();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.listmenu_details, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saved before the store is closed below, because saveWaypoint writes through it.
        saveWaypoint();
        if (database != null) {
            database.close();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sends the current id under WAYPOINT_INDEX; the id may still be null for a waypoint that
        // has never been saved.
        if (id == R.id.navigate) {
            try {
                Intent intent = new Intent(this, WaypointNavigatorActivity.class);
                intent.putExtra("WAYPOINT_INDEX", waypointId);
                startActivity(intent);
            } catch (Exception e) {
                Log.e("Error", "Could not navigate " + e.getMessage());
            }
            return true;
        } else if (id == R.id.save) {
            // RESULT_OK tells the caller that a save was requested. Any other menu item also
            // returns true and does nothing.
            setResult(RESULT_OK);
            saveWaypoint();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the fields back so that the reload in onResume shows the edits rather than the
        // old row.
        saveWaypoint();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated screen updates the row it inserted.
        outState.putSerializable("_id", waypointId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the fields from the database, which replaces any on-screen text. onPause has
        // already saved by this point, so the values reloaded are the ones last written.
        loadWaypoint();
    }
}
