/*
 * Robolectric tests of the waypoint screens, all working on one store. The GPS screen and the
 * converter create rows; WaypointOverview lists, exports and deletes them; WaypointDetails edits
 * them; and WaypointNavigatorActivity guides to one. Tests seed rows through twoWaypoints (ids 1
 * and 2 on an empty store), then drive menus, dialogs and simulated location fixes. Results are
 * checked by reading columns back through store and column, or by parsing the exported files.
 * Inserts and updates take their fields as latitude, longitude, height, accuracy, gridx, gridy,
 * gridh, ctid, time, provider, description, code.
 */
package msc.research.ctdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

import msc.research.database.WaypointStore;

public class WaypointTest extends AppTestBase {

    /**
     * Opens a new store on each call, so reads see rows the activities wrote in between.
     */
    private WaypointStore store() {
        return new WaypointStore(app).open();
    }

    /** Two waypoints as the GPS screen stores them: a GPS one in Colombo and a NETWORK one. */
    private void twoWaypoints() {
        WaypointStore store = store();
        store.insert("6.9271", "79.8612", "10.0", "4.0m", "399158.582", "491947.31", "-91.2", "SLD99+TM",
                "Mon, 14/12/2026 9:00:00 am", "GPS", "Camp", "TREE");
        store.insert("7.2906", "80.6337", "500.0", "20.0m", "472385.1", "532180.9", "400.0", "SLD99+TM",
                "Tue, 15/12/2026 9:00:00 am", "NETWORK", "Kandy", "");
        store.close();
    }

    /**
     * Where the export writers put their files: Documents/CTDROID under external storage.
     */
    private static File export(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Documents/CTDROID/" + name);
    }

    private static Document xml(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    /**
     * Reads straight from the cursor that findById returns, so it relies on that cursor already
     * sitting on the row; a missing id leaves no row to read.
     */
    private String column(long id, String name) {
        Cursor row = store().findById(id);
        return row.getString(row.getColumnIndexOrThrow(name));
    }


    @Test
    public void gpsScreenStoresAWaypointAtOnce() {
        // With autowaypoint at its default, creating a waypoint stores it at once, without a
        // dialog.
        CTDroidLiteActivity screen = start(CTDroidLiteActivity.class);
        locationShadow().simulateLocation(fix(LocationManager.GPS_PROVIDER, LAT, LON, H));
        idle();
        shadowOf(screen).clickMenuItem(R.id.create_waypoint);
        assertEquals("Waypoint created! ID: 1 ", ShadowToast.getTextOfLatestToast());
        assertEquals(LAT, Double.parseDouble(column(1, "latitude")), 1e-9);
        assertEquals(LON, Double.parseDouble(column(1, "longitude")), 1e-9);
        assertEquals(H, Double.parseDouble(column(1, "height")), 1e-9);
        // gridh is not a copy of the height; the screen stores a derived value near 108.26.
        assertEquals(108.26, Double.parseDouble(column(1, "gridh")), 0.01);
        assertEquals(399158.58, Double.parseDouble(column(1, "gridx")), 0.01);
        assertEquals(491947.31, Double.parseDouble(column(1, "gridy")), 0.01);
        assertEquals("SLD99+TM", column(1, "ctid"));
        assertEquals("GPS", column(1, "provider"));
        assertEquals("4.0m", column(1, "accuracy"));
        // With no description given, the stored description is the same text as the time, and the
        // code is empty.
        assertEquals(column(1, "time"), column(1, "description"));
        assertEquals("", column(1, "code"));
    }

    @Test
    public void withoutAutowaypointADialogAsksForDescriptionAndCode() throws Exception {
        // Turning autowaypoint off makes the create item open a form instead of saving at once.
        prefs.edit().putBoolean("autowaypoint", false).commit();
        CTDroidLiteActivity screen = start(CTDroidLiteActivity.class);
        locationShadow().simulateLocation(fix(LocationManager.GPS_PROVIDER, LAT, LON, H));
        idle();
        // Reading the code list the first time yields nothing but leaves an empty code.txt in
        // Documents/CTDroid, which the test then fills with two codes.
        assertTrue(FileStorage.readLines("code.txt", app).isEmpty());
        File codes = new File(Environment.getExternalStorageDirectory(), "Documents/CTDroid/code.txt");
        assertTrue(codes.exists());
        Files.write(codes.toPath(), "TREE\nWELL\n".getBytes(StandardCharsets.UTF_8));

        shadowOf(screen).clickMenuItem(R.id.create_waypoint);
        AlertDialog dialog = latestDialog();
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        // The form holds four views; the second one is emptied before saving.
        assertEquals(4, form.getChildCount());
        ((EditText) form.getChildAt(1)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Waypoint created! ID: 1 ", ShadowToast.getTextOfLatestToast());
        // The first code in the file is stored, and the emptied field leads to the time being used
        // as the description, as in the automatic case.
        assertEquals("TREE", column(1, "code"));
        assertEquals(column(1, "time"), column(1, "description"));
    }

    @Test
    public void converterSavesACustomWaypoint() {
        // Typed coordinates are saved as a CUSTOM row, with the latitude kept as typed, a height
        // of "0" and grid values computed from them.
        GeographicToProjectedActivity converter = start(GeographicToProjectedActivity.class);
        ((EditText) converter.findViewById(R.id.editTextLat)).setText("6.9271");
        ((EditText) converter.findViewById(R.id.editTextLon)).setText("79.8612");
        shadowOf(converter).setCurrentFocus(converter.findViewById(R.id.editTextLat));
        shadowOf(converter).clickMenuItem(R.id.save);
        assertEquals("Waypoint created! ID: 1 ", ShadowToast.getTextOfLatestToast());
        assertEquals("6.9271", column(1, "latitude"));
        assertEquals("0", column(1, "height"));
        assertEquals(399158.58, Double.parseDouble(column(1, "gridx")), 0.01);
        assertEquals("CUSTOM", column(1, "provider"));
        assertEquals("SLD99+TM", column(1, "ctid"));
    }

    private WaypointOverview list() {
        return start(WaypointOverview.class);
    }

    private static String rowDescription(WaypointOverview list, int position) {
        // The adapter's items are cursors moved to the given position.
        Cursor row = (Cursor) list.getListAdapter().getItem(position);
        return row.getString(row.getColumnIndexOrThrow("description"));
    }


    @Test
    public void listShowsNewestOrOldestFirstAndOpensDetails() {
        twoWaypoints();
        WaypointOverview list = list();
        assertEquals(2, list.getListAdapter().getCount());
        // By default the list is newest first, so Kandy, id 2, is on top.
        assertEquals("Kandy", rowDescription(list, 0));
        ListView view = list.getListView();
        shadowOf(view).populateItems();
        // Clicking position 1 opens details for id 1 through startActivityForResult, passing the
        // id as "_id".
        view.performItemClick(view.getChildAt(1), 1, 1);
        Intent details = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(WaypointDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(1L, details.getLongExtra("_id", -1));

        // Oldest-first is switched on and row 2 is deleted; handing back RESULT_OK makes the list
        // reload, now with only Camp.
        prefs.edit().putBoolean("sortorderdesc", false).commit();
        store().delete(2);
        shadowOf(list).receiveResult(details, Activity.RESULT_OK, null);
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("Camp", rowDescription(list, 0));
        // A new list built afterwards reads the preference and shows the oldest row, Camp, first.
        twoWaypoints();
        assertEquals("Camp", rowDescription(list(), 0));
    }

    @Test
    public void rowMenuShowsNavigatesExportsAndDeletes() throws Exception {
        twoWaypoints();
        WaypointOverview list = list();
        // Row action 5 is show-on-map; here it only shows the notice about using the other app.
        rowItem(list, 5, 1);
        assertEquals(app.getString(R.string.use_place), ShadowToast.getTextOfLatestToast());

        // Action 7 opens the maps app with a geo query built from latitude, longitude, description
        // and code.
        rowItem(list, 7, 1);
        Intent maps = shadowOf(app).getNextStartedActivity();
        assertEquals("geo:0,0?q=6.9271,79.8612 [Desc:Camp Code: TREE]", maps.getData().toString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());

        // Action 6 starts a navigation URI to the row's coordinates.
        rowItem(list, 6, 2);
        assertEquals("google.navigation:q=7.2906,80.6337", shadowOf(app).getNextStartedActivity().getData().toString());

        // Action 8 opens the app's own navigator, with the row id as WAYPOINT_INDEX.
        rowItem(list, 8, 2);
        Intent navigate = shadowOf(app).getNextStartedActivity();
        assertEquals(WaypointNavigatorActivity.class.getName(), navigate.getComponent().getClassName());
        assertEquals(2L, navigate.getLongExtra("WAYPOINT_INDEX", -1));

        // Actions 3 and 4 export the one row as Waypoint.kml and Waypoint.gpx; the KML coordinates
        // read longitude, latitude, height.
        rowItem(list, 3, 1);
        Document kml = xml(export("Waypoint.kml"));
        assertEquals("79.8612,6.9271,10.0", kml.getElementsByTagName("coordinates").item(0).getTextContent());
        assertEquals("Waypoint( Camp )", kml.getElementsByTagName("name").item(0).getTextContent());

        rowItem(list, 4, 2);
        Document gpx = xml(export("Waypoint.gpx"));
        assertEquals("7.2906", gpx.getElementsByTagName("wpt").item(0).getAttributes().getNamedItem("lat").getNodeValue());
        assertEquals("Tue, 15/12/2026 9:00:00 am", gpx.getElementsByTagName("time").item(0).getTextContent());

        // Action 2 deletes the row, and the list shrinks with it.
        rowItem(list, 2, 1);
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals(0, store().findById(1).getCount());
    }

    @Test
    public void menuExportsAllWaypointsAndDeletesAllAfterYes() throws Exception {
        WaypointOverview list = list();
        // With an empty store, the export only shows a toast and writes no file.
        shadowOf(list).clickMenuItem(R.id.export_all_csv);
        assertEquals("No Waypoints to export!", ShadowToast.getTextOfLatestToast());
        assertFalse(export("All_Waypoints.csv").exists());

        twoWaypoints();
        shadowOf(list).clickMenuItem(R.id.export_all_csv);
        List<String> csv = Files.readAllLines(export("All_Waypoints.csv").toPath());
        // A header line, then one line per row. The header's first field is unquoted, while every
        // row field is quoted, in the order latitude, longitude, height, gridx, gridy, gridh,
        // accuracy, description, code, ctid, provider.
        assertEquals(3, csv.size());
        assertTrue(csv.get(0).startsWith("LATITUDE,\"LONGITUDE\",\"HEIGHT\""));
        assertEquals("\"6.9271\",\"79.8612\",\"10.0\",\"399158.582\",\"491947.31\",\"-91.2\",\"4.0m\",\"Camp\",\"TREE\",\"SLD99+TM\",\"GPS\"",
                csv.get(1));

        shadowOf(list).clickMenuItem(R.id.export_all_gpx);
        Document gpx = xml(export("All_Waypoints.gpx"));
        assertEquals(2, gpx.getElementsByTagName("wpt").getLength());
        assertEquals("80.6337", gpx.getElementsByTagName("wpt").item(1).getAttributes().getNamedItem("lon").getNodeValue());

        shadowOf(list).clickMenuItem(R.id.export_all_kml);
        Document kml = xml(export("All_Waypoints.kml"));
        assertEquals(2, kml.getElementsByTagName("Placemark").getLength());
        // KML placemark names combine the row id and the description.
        assertEquals("Waypoint 2: Kandy", kml.getElementsByTagName("name").item(1).getTextContent());

        shadowOf(list).clickMenuItem(R.id.delete_all);
        // The confirmation's negative button keeps all rows; only the positive one deletes, and
        // its toast gives the count.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, store().getAll().getCount());
        shadowOf(list).clickMenuItem(R.id.delete_all);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2 records got deleted!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getListAdapter().getCount());
    }

    @Test
    public void detailsShowEditSaveAndNavigate() {
        twoWaypoints();
        ActivityController<WaypointDetails> controller = Robolectric.buildActivity(WaypointDetails.class,
                new Intent(app, WaypointDetails.class).putExtra("_id", 2L)).setup();
        WaypointDetails details = controller.get();
        // Every field is filled from row 2, whose id is passed as "_id".
        assertEquals("2", text(details, R.id.editTextRowId));
        assertEquals("7.2906", text(details, R.id.editTextLatitude));
        assertEquals("472385.1", text(details, R.id.editTextGridX));
        assertEquals("NETWORK", text(details, R.id.editTextProvider));
        assertEquals("Kandy", text(details, R.id.editTextDescription));

        ((EditText) details.findViewById(R.id.editTextDescription)).setText("Kandy lake");
        // Save writes the edited description to row 2 and sets RESULT_OK for the list.
        shadowOf(details).clickMenuItem(R.id.save);
        assertEquals("Kandy lake", column(2, "description"));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        ((EditText) details.findViewById(R.id.editTextCode)).setText("LAKE");
        // Pausing also saves the pending code edit to the same row, so the row count stays at 2.
        controller.pause();
        assertEquals("LAKE", column(2, "code"));
        assertEquals(2, store().getAll().getCount());

        // Navigate opens the navigator for this row, showing the edited description.
        shadowOf(details).clickMenuItem(R.id.navigate);
        WaypointNavigatorActivity navigator = (WaypointNavigatorActivity) startNext();
        assertEquals("Kandy lake", text(navigator, R.id.txtDesctiption));

        // a new waypoint, inserted on pause, is updated and not inserted again after a rotation
        ActivityController<WaypointDetails> fresh = Robolectric.buildActivity(WaypointDetails.class).setup();
        ((EditText) fresh.get().findViewById(R.id.editTextDescription)).setText("New");
        // Started without "_id", the first pause inserts row 3; the resume, the recreation and the
        // next pause update it, so only three rows exist.
        fresh.pause().resume().recreate().pause();
        assertEquals(3, store().getAll().getCount());
        assertEquals("New", column(3, "description"));
    }

    @Test
    public void navigatorShowsDistanceBearingSpeedAndArrival() {
        twoWaypoints();
        // updates go on after the navigator was left and shown again
        WaypointNavigatorActivity navigator = Robolectric.buildActivity(WaypointNavigatorActivity.class,
                new Intent(app, WaypointNavigatorActivity.class).putExtra("WAYPOINT_INDEX", 1L)).setup().pause().resume().get();
        // The destination's grid values are shown to two decimals, so 399158.582 appears as
        // 399158.58.
        assertEquals("399158.58", text(navigator, R.id.txtDesX));
        assertEquals("491947.31", text(navigator, R.id.txtDesY));
        assertEquals("6.9271", text(navigator, R.id.txtDesLat));
        assertEquals("79.8612", text(navigator, R.id.txtDesLon));
        assertEquals("Camp", text(navigator, R.id.txtDesctiption));
        assertEquals("SLD99+TM", text(navigator, R.id.txtTransMethod));
        // Before any fix arrives, the status says it is waiting for GPS.
        assertEquals("Trying to get GPS location...", text(navigator, R.id.txtStatus));

        // A fix 0.01 degrees north and east of the destination, which the grid places about 1104 m
        // east and 1106 m north of it.
        android.location.Location here = fix(LocationManager.GPS_PROVIDER, 6.9371, 79.8712, H);
        here.setSpeed(1.5f);
        locationShadow().simulateLocation(here);
        idle();
        double x = Double.parseDouble(text(navigator, R.id.txtNowX));
        double y = Double.parseDouble(text(navigator, R.id.txtNowY));
        assertEquals(399158.58 + 1104, x, 10);
        assertEquals(491947.31 + 1106, y, 10);
        PlanePoint destination = new PlanePoint(399158.582, 491947.31);
        // Distance and bearing come from PlanePoint, with the destination as this point and the
        // current grid position as the argument; that position is left in GridConverter's static
        // fields. The bearing, near 225, points south-west back to the destination.
        assertEquals(String.format("%.2fm", destination.distanceTo(GridConverter.gridEasting, GridConverter.gridNorthing)),
                text(navigator, R.id.txtDistance));
        double bearing = destination.bearingTo(GridConverter.gridEasting, GridConverter.gridNorthing);
        assertEquals(225, bearing, 1);
        // The bearing is formatted with at most two decimals and a degree sign; speed and accuracy
        // come straight from the fix.
        assertEquals(new java.text.DecimalFormat("#.##").format(bearing) + "\u00B0", text(navigator, R.id.txtAbsBearing));
        assertEquals("1.5m/s", text(navigator, R.id.txtSpeed));
        assertEquals("Location received with accuracy: 4.0", text(navigator, R.id.txtStatus));

        // Moving waypoint 1 onto the fix's own grid position makes the next fix count as arrival.
        store().update(1, "6.9371", "79.8712", "10", "4.0m", GridConverter.gridEasting + "", GridConverter.gridNorthing + "",
                "0", "SLD99+TM", "now", "GPS", "Camp", "");
        navigator = start(WaypointNavigatorActivity.class,
                new Intent(app, WaypointNavigatorActivity.class).putExtra("WAYPOINT_INDEX", 1L));
        locationShadow().simulateLocation(fix(LocationManager.GPS_PROVIDER, 6.9371, 79.8712, H));
        idle();
        assertEquals("It seems you are at your destination!", text(navigator, R.id.txtStatus));

        // hemisphere letters are dropped, and a grid field that is not a number shows no distance
        store().update(2, "7.2906N", "80.6337E", "500.0", "20.0m", "", "532180.9", "400.0", "SLD99+TM", "t2", "NETWORK", "Kandy", "");
        navigator = start(WaypointNavigatorActivity.class,
                new Intent(app, WaypointNavigatorActivity.class).putExtra("WAYPOINT_INDEX", 2L));
        // The description still shows even though the row's gridx is empty.
        assertEquals("Kandy", text(navigator, R.id.txtDesctiption));
        locationShadow().simulateLocation(fix(LocationManager.GPS_PROVIDER, 6.9371, 79.8712, H));
        idle();
        assertEquals("", text(navigator, R.id.txtDistance));
        store().update(2, "7.2906N", "80.6337E", "500.0", "20.0m", "472385.1", "532180.9", "400.0", "SLD99+TM", "t2", "NETWORK", "Kandy", "");
        navigator = start(WaypointNavigatorActivity.class,
                new Intent(app, WaypointNavigatorActivity.class).putExtra("WAYPOINT_INDEX", 2L));
        assertEquals("7.2906", text(navigator, R.id.txtDesLat));
    }
}
