/*
 * Guides the user to one stored waypoint using live GPS fixes on a plane grid. onCreate reads the
 * WAYPOINT_INDEX extra and, when it is set, loads that row's grid easting and northing as the
 * destination and its ctid as the value passed to the grid converter. Location updates start in
 * onResume and stop in onPause. Each fix is converted from degrees to radians, handed to the
 * static GridConverter state and projected with "TM". The resulting easting and northing are shown
 * along with the distance and bearing to the destination. The inner GpsListener shares the labels,
 * formats, destination and ctid with the outer activity.
 */
package msc.research.ctdroid;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import msc.research.database.WaypointStore;
import org.locationtech.proj4j.ProjectionException;
import org.locationtech.proj4j.units.Units;

public class WaypointNavigatorActivity extends android.support.v7.app.AppCompatActivity {
    private LocationManager locationManager;
    private LocationListener locationListener;

    DecimalFormat coordinateFormat;
    DecimalFormat distanceFormat;
    UiHelper uiHelper;
    /**
     * Destination grid coordinates, where 0 means not set. Distance and bearing are computed only
     * when both are non-zero.
     */
    private double destX = 0, destY = 0;
    /**
     * Read from the waypoint row in showWaypoint and passed unchanged to GridConverter on every
     * fix; null when no waypoint was loaded.
     */
    String ctid;



    private TextView desXText;
    private TextView desYText;
    private TextView desLatText;
    private TextView desLonText;

    private TextView nowXText;
    private TextView nowYText;
    private TextView nowLatText;
    private TextView nowLonText;

    private TextView speedText;


    private TextView transMethodText;
    private TextView distanceText;

    private TextView absBearingText;

    private TextView descriptionText;


    private TextView statusText;


    /**
     * Opens its own store and closes both the cursor and the store before returning. When no row
     * matches, the labels stay as they are and the destination stays at 0.
     */
    private void showWaypoint(long index) {
        WaypointStore database = new WaypointStore(this);
        database.open();
        Cursor waypoint = database.findById(index);
        if (waypoint.moveToFirst()) {
            String lat = waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("latitude"));
            String lon = waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("longitude"));

            String gridx = waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("gridx"));
            String gridy = waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("gridy"));

            String description = waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("description"));


            ctid = waypoint.getString(
                    waypoint.
                            getColumnIndexOrThrow("ctid"));
            // the hemisphere letter is dropped before parsing
            lat = lat.replace("N", "");
            // Only the uppercase letters N and E are removed. For example, "N45.5" parses as 45.5,
            // while "S45.5" still fails parsing below.
            lon = lon.replace("E", "");

            try {
                // The destination is set before the labels, so once gridx and gridy parse, it
                // holds even if lat or lon fail to parse below.
                destX = Double.parseDouble(gridx);
                destY = Double.parseDouble(gridy);

                //// update UI labels to fill waypoint details
                desXText.setText(distanceFormat.format(Double.parseDouble(gridx)));
                desYText.setText(distanceFormat.format(Double.parseDouble(gridy)));

                desLatText.setText(coordinateFormat.format(Double.parseDouble(lat)));

                desLonText.setText(coordinateFormat.format(Double.parseDouble(lon)));
            } catch (NumberFormatException e) {
                // The editor takes any text. A field that is not a number leaves the labels from
                // there on empty, and a bad gridx or gridy leaves that axis at 0, so no distance
                // or bearing is shown.
            }

            // Description and ctid are shown whether or not the numbers parsed.
            descriptionText.setText(description);
            transMethodText.setText(ctid);
        }
        waypoint.close();
        database.close();
    }


    /**
     * If GPS is off, the helper's dialog is shown and the provider is checked again, but updates
     * are requested either way. Removing the listener first stops repeated calls from onResume
     * from registering it twice. A minimum time and distance of 0 ask for every fix. Any
     * exception, such as the SecurityException thrown without location permission, is shown as a
     * long toast.
     */
    private void startLocationUpdates() {
        try {
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled) {
                uiHelper.showGpsDisabledDialog();
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            locationManager.removeUpdates(locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            if (!gpsEnabled)
                statusText.setText("Please enable GPS...");

        } catch (Exception err) {
            uiHelper.showLongToast(err.toString());
        }
    }

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        // The permission request is issued before super.onCreate, and the answer arrives later in
        // onRequestPermissionsResult.
        UiHelper.requestLocationPermission(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waypoint_navigator);

        // Coordinates show up to six decimals and distances up to two, with trailing zeros
        // dropped. For example, 12.3456789 becomes "12.345679" and 1234.5 becomes "1234.5".
        coordinateFormat = new DecimalFormat("#.######");
        distanceFormat = new DecimalFormat("#.##");
        uiHelper = new UiHelper(this);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Get a reference to the TextViews
        desXText = (TextView) findViewById(R.id.txtDesX);
        desYText = (TextView) findViewById(R.id.txtDesY);
        desLatText = (TextView) findViewById(R.id.txtDesLat);
        desLonText = (TextView) findViewById(R.id.txtDesLon);
        descriptionText = (TextView) findViewById(R.id.txtDesctiption);
        transMethodText = (TextView) findViewById(R.id.txtTransMethod);

        distanceText = (TextView) findViewById(R.id.txtDistance);
        speedText = (TextView) findViewById(R.id.txtSpeed);
        absBearingText = (TextView) findViewById(R.id.txtAbsBearing);





        nowXText = (TextView) findViewById(R.id.txtNowX);
        nowYText = (TextView) findViewById(R.id.txtNowY);
        nowLatText = (TextView) findViewById(R.id.txtNowLat);
        nowLonText = (TextView) findViewById(R.id.txtNowLon);




        statusText = (TextView) findViewById(R.id.txtStatus);
        statusText.setTextColor(Color.GREEN);
        transMethodText.setTextColor(Color.GREEN);
        distanceText.setTextColor(Color.YELLOW);
        speedText.setTextColor(Color.YELLOW);
        absBearingText.setTextColor(Color.YELLOW);



        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new WaypointNavigatorActivity.GpsListener();

        // Check to see if we got invoked with a WAYPOINT_INDEX intent parameter
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("WAYPOINT_INDEX")) {
            // -1 is the default when the value cannot be read as a long. In that case no waypoint
            // is loaded and the destination stays at 0, so no distance or bearing appears.
            long waypointIndex = extras.getLong("WAYPOINT_INDEX", -1);
            if (waypointIndex != -1) {
                showWaypoint(waypointIndex);
            }
            // Removed after use so that later reads of this intent no longer find the index.
            getIntent().removeExtra("WAYPOINT_INDEX");
        }
        statusText.setText("Trying to get GPS location...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started here rather than in onCreate so that each return to the foreground re-registers
        // the listener that onPause removed.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops GPS updates while the activity is not in the foreground; onResume starts them
        // again.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        String msg = UiHelper.permissionResultMessage(requestCode, permissions, grantResults);
        if (msg != "") {
            // The message is shown as a long toast near the centre, with the default offsets
            // halved, and the activity then finishes.
            Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
    }




    /**
     * Runs against the outer activity's labels and fields, so each status written here replaces
     * the one set by onCreate or startLocationUpdates.
     */
    public class GpsListener implements LocationListener {

        /*
         * Called when the provider status changes.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }


        /*
         * Called by Location Services if the user enables the provider
         */
        @Override
        public void onProviderEnabled(String provider) {

            statusText.setText("Trying to get GPS location...");
        }

        /*
         * Called by Location Services if the user disables the provider
         */
        @Override
        public void onProviderDisabled(String provider) {
            statusText.setText("Please enable GPS...");
        }

        /*
         * Called when the location has changed.
         */
        @Override
        public void onLocationChanged(Location location) {

            try {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                // convertWithParam receives the values in radians. The raw degrees are
                // still what is displayed.
                double latRad = Units.convert(lat, Units.DEGREES, Units.RADIANS);
                // For example, 45 degrees becomes about 0.785398 radians.
                double lonRad = Units.convert(lon, Units.DEGREES, Units.RADIANS);

                nowLatText.setText(coordinateFormat.format(lat));
                nowLonText.setText(coordinateFormat.format(lon));
                // GridConverter keeps its inputs and results in static fields. The context must
                // therefore be set before convertWithParam, which must run before projectToGrid,
                // and the easting and northing are read only after that.
                GridConverter.appContext = getApplicationContext();
                GridConverter.convertWithParam(latRad, lonRad, location.getAltitude(), true, ctid);

                //calculate grid projection
                GridConverter.projectToGrid("TM");
                nowXText.setText(distanceFormat.format(GridConverter.gridEasting));
                nowYText.setText(distanceFormat.format(GridConverter.gridNorthing));



                // getSpeed is in metres per second, so 1.234 shows as "1.23m/s".
                speedText.setText(distanceFormat.format(location.getSpeed()) +"m/s");

                //calculate distance and absolute bearing
                if ((destX != 0) && (destY != 0)) {
                    PlanePoint destination = new PlanePoint(destX, destY);
                    distanceText.setText(distanceFormat.format(destination.distanceTo(GridConverter.gridEasting, GridConverter.gridNorthing)) + "m");
                    double bearing = destination.bearingTo(GridConverter.gridEasting, GridConverter.gridNorthing);
                    //check arrival
                    if (bearing == -1) {
                        statusText.setText("It seems you are at your destination!");
                    } else {
                        absBearingText.setText(distanceFormat.format(bearing)+ "\u00B0");
                        statusText.setText("Location received with accuracy: " + location.getAccuracy());
                    }

                }


            } catch (ProjectionException err) {
                // A failed projection leaves the labels already set during this fix updated, while
                // the rest keep showing the previous fix.
                err.printStackTrace();
            }


        }
    }

}
