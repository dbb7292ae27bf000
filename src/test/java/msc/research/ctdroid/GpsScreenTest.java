/*
 * Tests the live-position screen by feeding Location objects through the shadow LocationManager
 * and reading its text views. send advances the clock and drains the main looper so each location
 * passes the screen's minimum time and is shown before the asserts. The tests cover WGS84, local
 * and grid output for the three parameter sets, latitude and longitude formats, last-known
 * positions, military grid labels, provider switching and averaging from the menu, the
 * provider-off dialogs and the degree formatters.
 */
package msc.research.ctdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class GpsScreenTest extends AppTestBase {

    private CTDroidLiteActivity screen;
    private ActivityController<CTDroidLiteActivity> controller;

    /**
     * Keeps the controller so a test can pause and resume the same screen.
     */
    private CTDroidLiteActivity open() {
        controller = Robolectric.buildActivity(CTDroidLiteActivity.class).setup();
        screen = controller.get();
        return screen;
    }

    /** Delivers a fix 2 s after the last, past the screen's 1 s minimum time. */
    private void send(Location location) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Both timestamps are taken after the advance, so the location carries the new time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the location to registered listeners; idle then runs anything they
        // posted.
        locationShadow().simulateLocation(location);
        idle();
    }


    private double number(int id) {
        // Keeps only digits, point and minus, so text such as "10.0m" parses; a second point or
        // minus left in would make it throw.
        return Double.parseDouble(text(screen, id).replaceAll("[^0-9.\\-]", ""));
    }

    private void assertGrid(double easting, double northing) {
        // Grid values are compared to 5 cm.
        assertEquals(easting, number(R.id.textViewXOutTM), 0.05);
        assertEquals(northing, number(R.id.textViewYOutTM), 0.05);
    }

    @Test
    public void fixShowsWgs84LocalAndGridForEachParameterSet() {
        open();
        Location fix = fix(LocationManager.GPS_PROVIDER, LAT, LON, H);
        Bundle extras = new Bundle();
        // The screen shows the "satellites" extra as the visible-satellite count.
        extras.putInt("satellites", 7);
        fix.setExtras(extras);
        send(fix);
        assertEquals("GPS", text(screen, R.id.textViewGPSStatusOut));
        assertEquals("4.0m", text(screen, R.id.textViewGPSAccuracyHOut));
        assertEquals("10.0m +", text(screen, R.id.textViewGPSAccuracyVOut));
        assertEquals("7", text(screen, R.id.textViewVisibleSatellitesOut));
        assertEquals(LAT, number(R.id.textViewLatOutWgs84), 1e-9);
        assertEquals(LON, number(R.id.textViewLonOutWgs84), 1e-9);
        assertEquals("10.0m", text(screen, R.id.textViewHOutWgs84));
        // the local datum moves the point by some hundred metres, a few seconds of arc
        assertEquals(LAT, number(R.id.textViewLatOutKandawala), 0.01);
        assertTrue(Math.abs(LAT - number(R.id.textViewLatOutKandawala)) > 1e-4);
        // The screen's height is the static gridHeight that GridConverter computed.
        assertEquals(GridConverter.gridHeight + "m", text(screen, R.id.textViewHOutTM));
        assertGrid(399158.58, 491947.31);

        // The preference changes with the screen open; the next location alone must switch the
        // grid.
        prefs.edit().putString("param", "KANDAWALA+TM").commit();
        send(fix);
        assertGrid(99160.40, 191945.10);

        prefs.edit().putString("param", "CUSTOM").commit();
        app.getSharedPreferences("MyCustomParams", 0).edit().putString("datum", "Kandawala")
                .putString("false_easting", "201000.0").commit();
        // Zeroed so the grid below comes from this location, not from values left by the previous
        // step.
        GridConverter.latitudeRad = GridConverter.longitudeRad = 0;
        send(fix);
        // A false easting of 201000 is 1000 above the Kandawala one, so X is the Kandawala figure
        // plus 1000.
        assertGrid(100160.40, 191945.10);
    }

    @Test
    public void latLonFormatsFollowThePreference() {
        open();
        prefs.edit().putString("latlonformat", "DM.m").commit();
        send(fix(LocationManager.GPS_PROVIDER, LAT, LON, H));
        // DM.m: 0.9271 × 60 = 55.626 minutes for latitude and 0.8612 × 60 = 51.672 for longitude.
        assertEquals("N 6° 55.626", text(screen, R.id.textViewLatOutWgs84));
        assertEquals("E 79° 51.672", text(screen, R.id.textViewLonOutWgs84));
        prefs.edit().putString("latlonformat", "DMS").commit();
        send(fix(LocationManager.GPS_PROVIDER, LAT, LON, H));
        // DMS: 55.626 minutes splits into 55 minutes and 0.626 × 60 = 37.56 seconds.
        assertEquals("N 6° 55' 37.56\"", text(screen, R.id.textViewLatOutWgs84));
        assertEquals("E 79° 51' 40.32\"", text(screen, R.id.textViewLonOutWgs84));
    }

    @Test
    public void lastKnownFixIsMarkedOld() {
        // The last-known location is set before open, so the screen shows it at start and marks it
        // "(Old!)".
        locationShadow().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, LAT, LON, H));
        open();
        assertEquals("4.0m (Old!)", text(screen, R.id.textViewGPSAccuracyHOut));
        assertEquals("10.0m + (Old!)", text(screen, R.id.textViewGPSAccuracyVOut));
        assertGrid(399158.58, 491947.31);
    }

    @Test
    public void militaryGridShowsMgrsAndSheetOrTheMissingSheetNotice() {
        prefs.edit().putString("xyformat", "SL-Military-GRS").commit();
        open();
        send(fix(LocationManager.GPS_PROVIDER, LAT, LON, H));
        assertEquals("MGRS:", text(screen, R.id.textViewX));
        assertEquals("66 - 99159 91947", text(screen, R.id.textViewXOutTM));
        assertEquals("Colombo - 66", text(screen, R.id.textViewYOutTM));

        // A point with no 1:50000 sheet brings the error toast and leaves the previous sheet name
        // shown.
        send(fix(LocationManager.GPS_PROVIDER, 9.9, 82.5, H));
        assertEquals("Error: 1:50000 data not available!", ShadowToast.getTextOfLatestToast());
        assertEquals("Colombo - 66", text(screen, R.id.textViewYOutTM));
    }

    @Test
    public void menuSwitchesProviderAndAveragesFixes() {
        open();
        // Choosing network from the menu moves the one location listener to the network provider.
        shadowOf(screen).clickMenuItem(R.id.network);
        // leaving the screen and coming back keeps the chosen provider
        controller.pause().resume();
        assertEquals(1, locationShadow().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertEquals(0, locationShadow().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        send(fix(LocationManager.NETWORK_PROVIDER, 6.9, LON, 10));
        assertEquals("NETWORK", text(screen, R.id.textViewGPSStatusOut));

        // Averaging counts the current location, so latitudes 6.9, 7.0 and 7.1 average to 7.0 and
        // heights 10, 20 and 30 to 20.0 m.
        shadowOf(screen).clickMenuItem(R.id.avgToggle);
        assertEquals("Count: 1", text(screen, R.id.textViewCount));
        send(fix(LocationManager.NETWORK_PROVIDER, 7.0, LON, 20));
        send(fix(LocationManager.NETWORK_PROVIDER, 7.1, LON, 30));
        assertEquals("Count: 3", text(screen, R.id.textViewCount));
        assertEquals(7.0, number(R.id.textViewLatOutWgs84), 1e-9);
        assertEquals("20.0m", text(screen, R.id.textViewHOutWgs84));
        shadowOf(screen).clickMenuItem(R.id.avgToggle);
        // Turning averaging off clears the count text.
        assertEquals("", text(screen, R.id.textViewCount));

        shadowOf(screen).clickMenuItem(R.id.gps);
        assertEquals(1, locationShadow().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(0, locationShadow().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        shadowOf(screen).clickMenuItem(R.id.view_waypoints);
        assertEquals(WaypointOverview.class, startNext().getClass());
        shadowOf(screen).clickMenuItem(R.id.map_view);
        // The map intent is only inspected, never started.
        assertEquals(GoogleMapsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(screen).clickMenuItem(R.id.active_para);
        CharSequence[] items = shadowOf(latestDialog()).getItems();
        // The dialog lists one item for each GridConverter parameter.
        assertEquals(GridConverter.parameters.size(), items.length);
        assertTrue(java.util.Arrays.asList(items).contains("Grid : SLD99+TM"));
    }

    @Test
    public void providerPreferenceAndTheDialogsWhenItIsOff() {
        prefs.edit().putString("provider", "GPS").commit();
        providers(false, true);
        open();
        // With GPS preferred but off, the dialog's positive button moves the listener to the
        // network provider.
        assertEquals("GPS not enabled!", shadowOf(latestDialog()).getTitle());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, locationShadow().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        prefs.edit().putString("provider", "NETWORK").commit();
        providers(true, false);
        open();
        AlertDialog networkOff = latestDialog();
        assertEquals("Network location not enabled!", shadowOf(networkOff).getTitle());
        networkOff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, locationShadow().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // With both providers off the screen shows "No Location Provider!" instead.
        providers(false, false);
        open();
        assertEquals("No Location Provider!", shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void degreeFormats() {
        open();
        // Degrees and decimal minutes: 0.5 × 60 gives 7° 30.0.
        assertEquals("7° 30.0", screen.formatDecimal(7.5));
        // 0.2575 × 60 = 15.45 minutes, which is 15' and 0.45 × 60 = 27.0 seconds.
        assertEquals("7° 15' 27.0\"", screen.formatDms(7.2575));
        // For -7.5 the expected degrees are the floor, -8, with 30.0 positive minutes.
        assertEquals("-8° 30.0", screen.formatDecimal(-7.5));
    }
}
