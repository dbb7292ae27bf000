/*
 * Lists stored waypoints from a WaypointStore and lets the user inspect, show, navigate to, export
 * or delete them. onCreate requests storage permission, loads preferences, puts an AppCompat
 * toolbar on the plain ListActivity through a delegate, opens the store and fills the list.
 * refreshList rebuilds the cursor and adapter whenever rows may have changed. A long press opens
 * the per-waypoint context menu, whose item ids are the MENU_ constants. The options menu exports
 * every waypoint to CSV, GPX or KML, or deletes them all. The store stays open from onCreate until
 * onDestroy.
 */
package msc.research.ctdroid;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;
import msc.research.database.WaypointStore;

public class WaypointOverview extends ListActivity implements AppCompatCallback {

    /**
     * Current list cursor; it is replaced on each refresh and managed by the activity.
     */
    private Cursor cursor;
    /**
     * Opened in onCreate and closed in onDestroy; every handler below assumes it is open.
     */
    private WaypointStore db;
    /**
     * Default shared preferences. These must be loaded before the first refreshList, because that
     * method reads the sort order from them.
     */
    SharedPreferences prefs;

    /**
     * Rebuilds the list from the store. The "sortorderdesc" preference defaults to true, so the
     * newest entries come first unless it is set to false. Each refresh builds a new adapter that
     * binds the description and provider columns, in that order, to the label and provider views
     * of a waypoint_row.
     */
    private void refreshList() {
        if (prefs.getBoolean("sortorderdesc", true)) {
            cursor = db.getAllNewestFirst();
        } else {
            cursor = db.getAll();
        }
        // Hands the cursor to the activity so its lifecycle follows the activity's instead of
        // being closed here.
        startManagingCursor(cursor);
        String[] from = new String[]{
                "description", "provider"};
        int[] to = new int[]{
                R.id.label, R.id.provider};
        SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(this,
                R.layout.waypoint_row, cursor, from, to);
        setListAdapter(simpleCursorAdapter);
    }

    /**
     * Any return from a started activity, such as WaypointDetails, triggers a refresh regardless
     * of request or result code, so the list matches the store after returning.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshList();
    }

    /**
     * Handles the long-press menu. info.id is the row id of the pressed item, taken from the
     * adapter's _id column, and each database case looks the waypoint up by it. Every handled case
     * returns true even when its work fails, because errors are caught and only logged. Unknown
     * ids fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case MENU_DELETE_ID: {
                // The refresh is needed because the current cursor still holds the deleted row.
                db.delete(info.id);
                refreshList();
                return true;
            }
            case MENU_EXPORT_KML: { //Single Waypoint
                try {

                    // Reads each stored field as a string and packs the grid values, accuracy,
                    // type and provider into one description text. Note that longitude is passed
                    // before latitude.
                    Cursor c = db.findById(info.id);
                    String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
                    String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
                    String height = c.getString(c.getColumnIndexOrThrow("height"));
                    String gridx = c.getString(c.getColumnIndexOrThrow("gridx"));
                    String gridy = c.getString(c.getColumnIndexOrThrow("gridy"));
                    String gridh = c.getString(c.getColumnIndexOrThrow("gridh"));
                    String accuracy = c.getString(c.getColumnIndexOrThrow("accuracy"));
                    String description = c.getString(c.getColumnIndexOrThrow("description"));
                    String code = c.getString(c.getColumnIndexOrThrow("code"));
                    String waypointType = c.getString(c.getColumnIndexOrThrow("ctid"));
                    String provider = c.getString(c.getColumnIndexOrThrow("provider"));

                    // The file name is fixed, so every single-waypoint KML export targets the same
                    // Waypoint.kml.
                    KmlWriter writer = new KmlWriter("Waypoint.kml");

                    writer.writeSinglePlacemark("Waypoint( " + description
                                    + " )",
                            longitude,
                            latitude, height, "Description: " + description + " Code: " + code + " Accuracy: " + accuracy
                                    + " x: " + gridx + ", y: " + gridy + ", h:" + gridh + ", GRID: " + waypointType + ", Provider" + provider
                    );

                    // The toast tells the user the folder the writer reports, so the exported file
                    // can be found.
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, "KML Exported. Check in: "
                            + writer.getFilePath() +
                            " for Waypoint.kml", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    c.close();
                } catch (Exception e) {
                    // Any failure, including a missing column, is logged under the tag "test", and
                    // the menu event still counts as handled.
                    Log.e("test", "Could not write file " + e.getMessage());
                }

                return true;
            }

            // Like the KML case, but it also reads the time column and passes it as the writer's
            // last argument, targeting the fixed name Waypoint.gpx.
            case MENU_EXPORT_GPX_SINGLE: {
                try {

                    Cursor c = db.findById(info.id);
                    String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
                    String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
                    String height = c.getString(c.getColumnIndexOrThrow("height"));
                    String gridx = c.getString(c.getColumnIndexOrThrow("gridx"));
                    String gridy = c.getString(c.getColumnIndexOrThrow("gridy"));
                    String gridh = c.getString(c.getColumnIndexOrThrow("gridh"));
                    String accuracy = c.getString(c.getColumnIndexOrThrow("accuracy"));
                    String description = c.getString(c.getColumnIndexOrThrow("description"));
                    String code = c.getString(c.getColumnIndexOrThrow("code"));
                    String waypointType = c.getString(c.getColumnIndexOrThrow("ctid"));
                    String provider = c.getString(c.getColumnIndexOrThrow("provider"));
                    String time = c.getString(c.getColumnIndexOrThrow("time"));

                    GpxFileWriter writer = new GpxFileWriter("Waypoint.gpx");

                    writer.writeGpxFile("Waypoint( " + description
                                    + " )",
                            longitude,
                            latitude, height, "Description: " + description + " Code: " + code + " Accuracy: " + accuracy
                                    + " x: " + gridx + ", y: " + gridy + ", h:" + gridh + ", GRID: " + waypointType + ", " +
                                    "Provider" + provider,
                            time
                    );

                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, "GPX Exported. Check in: "
                            + writer.getFilePath() +
                            " for Waypoint.gpx", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    c.close();
                } catch (Exception e) {
                    Log.e("test", "Could not write file " + e.getMessage());
                }

                return true;
            }
            // Passes the row id as a long under WAYPOINT_INDEX to the in-app bearing navigator.
            case MENU_NAVIGATE_INTERNAL_WAYPOINT_ID: {
                try {
                    Intent i = new Intent(this, WaypointNavigatorActivity.class);
                    i.putExtra("WAYPOINT_INDEX", info.id);
                    startActivity(i);
                } catch (Exception e) {
                    Log.e("test", "Could not navigate " + e.getMessage());
                }
                return true;
            }
            // Builds a google.navigation:q=lat,lon URI, for example google.navigation:q=48.1,11.5,
            // from the stored strings unchanged, and hands it to whichever app handles that
            // scheme.
            case MENU_NAVIGATE_WAYPOINT_ID: {
                try {

                    Cursor c = db.findById(info.id);
                    String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
                    String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mapIntent);
                } catch (Exception e) {
                    Log.e("test", "Could not navigate " + e.getMessage());
                }
                return true;
            }

            case MENU_SHOW_IN_EXT_GOOGLE_MAPS: {
                try {

                    Cursor c = db.findById(info.id);
                    String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
                    String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
                    String description = c.getString(c.getColumnIndexOrThrow("description"));
                    String code = c.getString(c.getColumnIndexOrThrow("code"));
                    // Removes the N and E letters so only numbers remain; for example, "48.137 N"
                    // becomes "48.137". The geo URI uses 0,0 as its position and a q query holding
                    // the coordinates plus a bracketed description and code.
                    latitude = latitude.replace('N', ' ').trim();
                    longitude = longitude.replace('E', ' ').trim();
                    String mapString = "geo:" + "0,0?q=" + latitude + "," + longitude + " [Desc:" + description + " Code: " + code + "]";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapString));
                    // First targets the specific maps activity. If that is missing, the same URI
                    // is sent without a target class so any geo handler can take it. Only if none
                    // exists is the user asked to install a maps app.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        try {
                            Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapString));
                            startActivity(unrestrictedIntent);
                        } catch (ActivityNotFoundException innerEx) {
                            Toast.makeText(this, "Please install a maps application", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    Log.e("test", "Could not navigate " + e.getMessage());
                }
                return true;
            }
            case MENU_SHOW: {
                // On API levels above O (26), a toast with the use_place string is shown instead
                // of opening the map screen. On O and below, GoogleMapsActivity receives the row
                // id under WAYPOINT_INDEX.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, R.string.use_place, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                } else {
                    Intent i = new Intent(this, GoogleMapsActivity.class);
                    i.putExtra("WAYPOINT_INDEX", info.id);
                    startActivity(i);
                }
                return true;
            }
        }
        // Ids not created in onCreateContextMenu reach the default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * Order matters here. prefs and the opened store must exist before refreshList, and the layout
     * must be set through the delegate before the toolbar can be found. The permission request
     * does not block: setup continues while the dialog is pending, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //Check for permissions
        UiHelper.requestStoragePermission(this, this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The delegate supplies AppCompat features, here the support toolbar, to an activity that
        // does not extend an AppCompat base class. It receives onCreate before setContentView.
        delegate = AppCompatDelegate.create(this, this);
        delegate.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.waypoint_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        delegate.setSupportActionBar(toolbar);
        getListView().setDividerHeight(2);

        db = new WaypointStore(this);
        db.open();
        refreshList();

        // Without this registration, long presses would not open the waypoint context menu.
        registerForContextMenu(this.getListView());
    }

    /**
     * Created in onCreate and kept for the activity's lifetime, together with the toolbar it
     * manages.
     */
    private AppCompatDelegate delegate;

    /**
     * Items appear in the order added. Each id must match a case in onContextItemSelected, or the
     * choice falls through to the superclass.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.add(0, MENU_SHOW, 0, R.string.menu_show);
        menu.add(0, MENU_SHOW_IN_EXT_GOOGLE_MAPS, 0, R.string.menu_show_in_ext_google_maps);
        menu.add(0, MENU_NAVIGATE_INTERNAL_WAYPOINT_ID, 0, R.string.menu_navigate_bearing);
        menu.add(0, MENU_NAVIGATE_WAYPOINT_ID, 0, R.string.menu_navigate_google_maps);
        menu.add(0, MENU_EXPORT_KML, 0, R.string.menu_export_kml);
        menu.add(0, MENU_EXPORT_GPX_SINGLE, 0, R.string.menu_export_gpx);
        menu.add(0, MENU_DELETE_ID, 0, R.string.menu_delete);
    }

    /**
     * Menu.FIRST is 1, so these ids run from 2 (delete) to 8 (internal navigation). They must stay
     * distinct for the switch to pick the right action.
     */
    private static final int MENU_NAVIGATE_INTERNAL_WAYPOINT_ID = Menu.FIRST + 7;

    private static final int MENU_NAVIGATE_WAYPOINT_ID = Menu.FIRST + 5;
    private static final int MENU_DELETE_ID = Menu.FIRST + 1;
    private static final int MENU_EXPORT_KML = Menu.FIRST + 2;
    private static final int MENU_EXPORT_GPX_SINGLE = Menu.FIRST + 3;
    private static final int MENU_SHOW = Menu.FIRST + 4;
    private static final int MENU_SHOW_IN_EXT_GOOGLE_MAPS = Menu.FIRST + 6;

    /**
     * The inflated items carry the R.id values handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.listmenu_overview, menu);
        return true;
    }

    /**
     * Closes the store; no handler may query it after this point.
     */
    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    /**
     * Opens the details screen for the tapped row, passing its _id as a long under "_id". Starting
     * it for a result routes the return through onActivityResult, which refreshes the list.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent i = new Intent(this, WaypointDetails.class);
        i.putExtra("_id", id);
        startActivityForResult(i, 1);
    }

    /**
     * Handles the list-wide actions. Each export stops with a short "No Waypoints to export!"
     * toast when the store has no rows. Every path, whether through return, break or an unknown
     * id, reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.export_all_csv: {
                try {
                    TextFileWriter writer = new TextFileWriter("All_Waypoints.csv");

                    Cursor c = db.getAll();
                    // The empty check guarantees that moveToFirst lands on a row. The do-while
                    // below relies on this, because it processes the current row before advancing.
                    if (c.getCount() == 0) {
                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context, "No Waypoints to export!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        c.close();
                        return true;
                    }

                    //Write Header
                    String header = "";
                    // The first column name is written without quotes and the rest with quotes, so
                    // after toUpperCase the header reads LATITUDE,"LONGITUDE",...,"PROVIDER". The
                    // CSV header has no time column.
                    header = header.concat("latitude").concat(",\"longitude\"").concat(",\"height\"")
                            .concat(",\"gridx\"").concat(",\"gridy\"")
                            .concat(",\"gridh\"").concat(",\"accuracy\"")
                            .concat(",\"description\"").concat(",\"code\"")
                            .concat(",\"ctid\"").concat(",\"provider\"");
                    header = header.toUpperCase();
                    writer.write(header + "\n");

                    c.moveToFirst();
                    do {
                        String waypointStr = "";
                        // Each value is wrapped in double quotes and joined by commas, for example
                        // "48.1","11.5",... String concatenation turns a null column into the text
                        // null.
                        waypointStr = waypointStr.concat("\"" + c.getString(c.getColumnIndexOrThrow("latitude")) + "\"")
                                .concat(",\"" + c.getString(c.getColumnIndexOrThrow("longitude")) + "\"")
                                .concat(",\"" + c.getString(c.getColumnIndexOrThrow("height")) + "\"")
                                .concat(",\"" + c.getString(c.getColumnIndexOrThrow("gridx")) + "\"")
                                .concat(",\"" + c.getString(c.getColumnIndexOrThrow("gridy")) + "\"")
                                .concat(",\"" + c.getString(c.getColumnIndexOrThrow("gridh")) + "\"")
                                .concat(",\"" + c.getString(c.getColumnIndexOrThrow("accuracy")) + "\"")
                                .concat(",\"" + c.getString(c.getColumnIndexOrThrow("description")) + "\"")
                                .concat(",\"" + c.getString(c.getColumnIndexOrThrow("code")) + "\"")
                                .concat(",\"" + c.getString(c.getColumnIndexOrThrow("ctid")) + "\"")
                                .concat(",\"" + c.getString(c.getColumnIndexOrThrow("provider")) + "\"");
                        writer.append(waypointStr + "\n");
                    }
                    while (c.moveToNext());

                    // The writer is closed once all rows are appended, then its path and file name
                    // are read back for the toast.
                    writer.close();

                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, "CSV Exported with all points. Check in: "
                            + writer.getFilePath() +
                            " for "
                            + writer.getFileName(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    c.close();
                } catch (Exception e) {
                    Log.e("test", "Could not write file " + e.getMessage());
                }
                return true;
            }

            case R.id.export_all_gpx: {
                try {
                    GpxFileWriter writer = new GpxFileWriter("All_Waypoints.gpx");

                    Cursor c = db.getAll();
                    if (c.getCount() == 0) {
                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context, "No Waypoints to export!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        c.close();
                        return true;
                    }

                    //Write header
                    writer.writeGpxHeader();

                    // The GPX header is written only after the store is known to be non-empty and
                    // before any waypoint. finishGpxFile runs after the loop.
                    c.moveToFirst();
                    do {
                        String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
                        String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
                        String height = c.getString(c.getColumnIndexOrThrow("height"));
                        String gridx = c.getString(c.getColumnIndexOrThrow("gridx"));
                        String gridy = c.getString(c.getColumnIndexOrThrow("gridy"));
                        String gridh = c.getString(c.getColumnIndexOrThrow("gridh"));
                        String accuracy = c.getString(c.getColumnIndexOrThrow("accuracy"));
                        String description = c.getString(c.getColumnIndexOrThrow("description"));
                        String code = c.getString(c.getColumnIndexOrThrow("code"));
                        String waypointType = c.getString(c.getColumnIndexOrThrow("ctid"));
                        String provider = c.getString(c.getColumnIndexOrThrow("provider"));
                        String time = c.getString(c.getColumnIndexOrThrow("time"));

                        // Unlike the single export, the provider label here has a colon, and the
                        // time column is still passed last.
                        writer.appendWaypoint("Waypoint( " + description
                                        + " )",
                                longitude,
                                latitude, height, "Description: " + description + " Code: " + code + " Accuracy: " + accuracy
                                        + " x: " + gridx + ", y: " + gridy + ", h:" + gridh + ", GRID: " + waypointType + ", Provider: " + provider
                                , time);

                    }
                    while (c.moveToNext());
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, "GPX Exported with all points. Check in: "
                            + writer.getFilePath() +
                            " for "
                            + writer.getFileName(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    writer.finishGpxFile();
                    c.close();
                } catch (Exception e) {
                    Log.e("test", "Could not write file " + e.getMessage());
                }
                // This case and the KML case leave with break and reach the final return true.
                break;
            }
            case R.id.export_all_kml: {
                try {

                    KmlWriter writer = new KmlWriter("All_Waypoints.kml");

                    Cursor c = db.getAll();
                    if (c.getCount() == 0) {
                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context, "No Waypoints to export!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        c.close();
                        return true;
                    }

                    //Write Header
                    writer.writeHeader();
                    c.moveToFirst();
                    do {
                        // The KML export also reads _id so each placemark name carries it, for
                        // example "Waypoint 7: Gate", and its description starts with the same id.
                        String id = c.getString(c.getColumnIndexOrThrow("_id"));
                        String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
                        String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
                        String height = c.getString(c.getColumnIndexOrThrow("height"));
                        String gridx = c.getString(c.getColumnIndexOrThrow("gridx"));
                        String gridy = c.getString(c.getColumnIndexOrThrow("gridy"));
                        String gridh = c.getString(c.getColumnIndexOrThrow("gridh"));
                        String accuracy = c.getString(c.getColumnIndexOrThrow("accuracy"));
                        String description = c.getString(c.getColumnIndexOrThrow("description"));
                        String code = c.getString(c.getColumnIndexOrThrow("code"));
                        String waypointType = c.getString(c.getColumnIndexOrThrow("ctid"));
                        String provider = c.getString(c.getColumnIndexOrThrow("provider"));

                        writer.appendPlacemark("Waypoint " + id + ": " + description,
                                longitude,
                                latitude, height, "ID: " + id + " Description: " + description
                                        + " Code: " + code + " Accuracy: " + accuracy
                                        + " x: " + gridx + ", y: " + gridy + ", h:" + gridh + ", GRID: " + waypointType + ", Provider: " + provider
                        );

                    }
                    while (c.moveToNext());

                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, "KML Exported with all points. Check in: "
                            + writer.getFilePath() +
                            " for " +
                            writer.getFileName(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    // The footer follows the last placemark and comes after the toast.
                    writer.writeFooter();
                    c.close();
                } catch (Exception e) {
                    Log.e("test", "Could not write file " + e.getMessage());
                }
                break;
            }
            // Deletion runs only after the Yes button is pressed. The toast reports the count
            // returned by deleteAll, for example "3 records got deleted!", and the refresh removes
            // the old rows from the list.
            case R.id.delete_all:
                new AlertDialog.Builder(this)
                        .setTitle("Delete Waypoints")
                        .setMessage("Are you sure you want to delete all waypoint data?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int deleted = db.deleteAll();
                                Context context = getApplicationContext();
                                Toast toast = Toast.makeText(context, deleted + " records got deleted!", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                                toast.show();
                                refreshList();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
                break;
        }
        return true;
    }

    /**
     * This activity only issues the storage request, with code 2. "OK" and "STORAGE_OK" leave the
     * activity running. Any other message, such as the storage denial sentence, is shown as a long
     * toast and the activity then finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String msg = UiHelper.permissionResultMessage(requestCode, permissions, grantResults);
        if (msg == "OK") {
            return;
        } else if (msg == "STORAGE_OK") {
            return;
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Returning null lets the delegate present the action mode in its own way; the two callbacks
     * below need no handling.
     */
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        return;
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        return;
    }


}
