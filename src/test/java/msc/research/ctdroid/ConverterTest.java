/*
 * Drives the geographic-to-grid converter screen and the custom-parameter editor through their
 * views and checks results against fixed reference figures. Values are typed into EditTexts, the
 * calculate button is clicked, an error-dialog check follows each click, and outputs are parsed
 * back as doubles. The tests cover both stored datums, the inverse direction, input validation,
 * storing custom parameters when the editor stops, and when GridConverter rereads the custom
 * store. GridConverter keeps its results in static fields, so the last test sets those fields
 * directly and calls its steps in order.
 */
package msc.research.ctdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ConverterTest extends AppTestBase {

    private GeographicToProjectedActivity converter;

    /**
     * Sets the text and makes the field the current focus, as typing into it would.
     */
    private void type(int id, String value) {
        EditText field = (EditText) converter.findViewById(id);
        field.setText(value);
        shadowOf(converter).setCurrentFocus(field);
    }

    private double number(int id) {
        // An empty or non-numeric field throws NumberFormatException, which fails the test.
        return Double.parseDouble(text(converter, id));
    }

    private void toGrid(String lat, String lon, String height) {
        type(R.id.editTextLat, lat);
        type(R.id.editTextLon, lon);
        type(R.id.editTextHInput, height);
        calculate();
    }

    /** Calculates, as the button does, and fails on the error dialog that an exception brings. */
    private void calculate() {
        converter.findViewById(R.id.buttonCalculate).performClick();
        AlertDialog shown = latestDialog();
        // Only a dialog titled "Error" fails here; validation dialogs with other titles pass, and
        // the latest dialog may still be one shown by an earlier click.
        assertFalse(shown != null && "Error".equals(String.valueOf(shadowOf(shown).getTitle())));
    }

    @Test
    public void geographicToGridGivesTheReferenceFiguresForBothDatums() {
        converter = start(GeographicToProjectedActivity.class);
        // The label shows the grid name stored in the "param" preference during set-up.
        assertEquals("SLD99+TM", text(converter, R.id.textViewCTID));
        toGrid("6.9271", "79.8612", "10");
        assertEquals(399158.58, number(R.id.editTextX), 0.01);
        assertEquals(491947.31, number(R.id.editTextY), 0.01);
        assertEquals(108.26, number(R.id.editTextHOutput), 0.01);

        // The preference changes while the screen stays open; the next calculate must already use
        // KANDAWALA+TM.
        prefs.edit().putString("param", "KANDAWALA+TM").commit();
        calculate();
        assertEquals(99160.40, number(R.id.editTextX), 0.01);
        assertEquals(191945.10, number(R.id.editTextY), 0.01);
    }

    @Test
    public void gridToGeographicReturnsTheStartingPoint() {
        // Each pass commits the datum first and then starts a new screen, so the screen opens with
        // that datum.
        for (String param : new String[] {"SLD99+TM", "KANDAWALA+TM"}) {
            prefs.edit().putString("param", param).commit();
            converter = start(GeographicToProjectedActivity.class);
            toGrid("6.9271", "79.8612", "10");
            // Ticking the box swaps which side is editable: grid fields on, geographic fields off.
            converter.findViewById(R.id.checkBoxProjSelect).performClick();
            assertTrue(converter.findViewById(R.id.editTextX).isEnabled());
            assertFalse(converter.findViewById(R.id.editTextLat).isEnabled());
            // Latitude and longitude are cleared so the results must come from the inverse step; X
            // is retyped only to make it the focused field.
            type(R.id.editTextLat, "");
            type(R.id.editTextLon, "");
            type(R.id.editTextX, text(converter, R.id.editTextX));
            calculate();
            // the datum formulas undo each other to some centimetres (1e-6 degrees is 11 cm)
            assertEquals(param, LAT, number(R.id.editTextLat), 1e-6);
            assertEquals(param, LON, number(R.id.editTextLon), 1e-6);
            assertEquals(param, H, number(R.id.editTextHInput), 0.01);
        }
    }

    @Test
    public void emptyAndOutOfRangeFieldsShowErrorsAndClearEmptiesTheFields() {
        converter = start(GeographicToProjectedActivity.class);
        // An empty latitude brings the "Empty fields!" dialog; in the third call an empty height
        // alone is accepted and shown as 0.
        toGrid("", "79.8612", "");
        assertEquals("Empty fields!", shadowOf(latestDialog()).getTitle());
        // 91 lies outside the -90 to 90 latitude range, so the "Wrong Coordinates!" dialog comes
        // and no X is written.
        toGrid("91", "79.8612", "");
        assertEquals("Wrong Coordinates!", shadowOf(latestDialog()).getTitle());
        assertEquals("", text(converter, R.id.editTextX));

        toGrid("6.9271", "79.8612", "");
        assertEquals("0", text(converter, R.id.editTextHInput));
        converter.findViewById(R.id.buttonClear).performClick();
        for (int id : new int[] {R.id.editTextLat, R.id.editTextLon, R.id.editTextHInput, R.id.editTextX,
                R.id.editTextY, R.id.editTextHOutput}) {
            assertEquals("", text(converter, id));
        }
        // Saving after Clear finds empty fields and shows the same dialog as an empty calculation.
        shadowOf(converter).clickMenuItem(R.id.save);
        assertEquals("Empty fields!", shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void customParametersAreStoredOnStopAndUsedByConversions() {
        // findPreference returns null for a missing key, so each key below must be declared on the
        // preference screen.
        PreferenceActivity preferences = start(PrefsActivity.class);
        for (String key : new String[] {"param", "custom_param", "latlonformat", "xyformat", "provider",
                "autowaypoint", "sortorderdesc", "xyonlongpress", "prompttosave"}) {
            assertTrue(key, preferences.findPreference(key) != null);
        }
        // Set-up never wrote this key, so the true value must come from opening the preference
        // screen.
        assertTrue(prefs.getBoolean("sortorderdesc", false));
        // The editor is started with the custom_param preference's own intent, as a tap on it
        // would send.
        ActivityController<CTParameterActivity> editor = Robolectric.buildActivity(CTParameterActivity.class,
                preferences.findPreference("custom_param").getIntent()).setup();
        Activity screen = editor.get();
        assertEquals("SLD99", ((Spinner) screen.findViewById(R.id.spinnerDatum)).getSelectedItem());
        shadowOf(screen).clickMenuItem(R.id.clear_all);
        assertEquals("", text(screen, R.id.editTextFalseEasting));
        // Clear all empties the fields and warns by toast that empty fields get default values.
        assertEquals("Default values will be assigned to empty fields if left empty!", ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.spinnerDatum)).setSelection(0);
        ((EditText) screen.findViewById(R.id.editTextFalseEasting)).setText("201000");
        // Pausing then stopping the editor must write its fields to "MyCustomParams": the edited
        // easting plus defaults for the rest.
        editor.pause().stop();

        SharedPreferences custom = app.getSharedPreferences("MyCustomParams", 0);
        assertEquals("201000", custom.getString("false_easting", ""));
        assertEquals("200000.0", custom.getString("false_northing", ""));
        assertEquals("80.77171111", custom.getString("central_meridian", ""));
        assertEquals("TM", custom.getString("Projection", ""));
        // Selection 0 of the datum spinner is stored as "Kandawala".
        assertEquals("Kandawala", custom.getString("datum", ""));

        prefs.edit().putString("param", "CUSTOM").commit();
        converter = start(GeographicToProjectedActivity.class);
        toGrid("6.9271", "79.8612", "10");
        // The stored false easting of 201000 is 1000 above the Kandawala grid's, so X is the
        // Kandawala reference plus 1000 and Y stays unchanged.
        assertEquals(99160.40 + 1000, number(R.id.editTextX), 0.01);
        assertEquals(191945.10, number(R.id.editTextY), 0.01);

        // The store is rewritten to SLD99 values while the screen stays open; the SLD99 figures
        // after the next calculate show the store is read again for each calculation.
        custom.edit().putString("datum", "SLD99").putString("central_meridian", "80.77171308")
                .putString("latitude_of_origin", "7.000471528").putString("false_easting", "500000.0")
                .putString("false_northing", "500000.0").commit();
        calculate();
        assertEquals(399158.58, number(R.id.editTextX), 0.01);
        assertEquals(491947.31, number(R.id.editTextY), 0.01);

        // Reopening the editor shows the stored values, not the defaults.
        Activity reopened = start(CTParameterActivity.class);
        assertEquals("SLD99", ((Spinner) reopened.findViewById(R.id.spinnerDatum)).getSelectedItem());
        assertEquals("500000.0", text(reopened, R.id.editTextFalseEasting));
    }

    @Test
    public void customParametersAreReadAgainByTheNextStepOnly() {
        // a store with no entries yet holds the Kandawala defaults
        GridConverter.appContext = app;
        // Zeroing the coordinates keeps values left by an earlier test out of this run.
        GridConverter.latitudeRad = GridConverter.longitudeRad = 0;
        // With "CUSTOM" and a store that has no entries, the easting equals the Kandawala
        // reference.
        GridConverter.convertWithParam(Math.toRadians(LAT), Math.toRadians(LON), H, true, "CUSTOM");
        GridConverter.projectToGrid("TM");
        assertEquals(99160.40, GridConverter.gridEasting, 0.01);
        SharedPreferences custom = app.getSharedPreferences("MyCustomParams", 0);
        custom.edit().putString("datum", "Kandawala").putString("false_northing", "201000.0").commit();
        GridConverter.convertWithParam(Math.toRadians(LAT), Math.toRadians(LON), H, true, "KANDAWALA+TM");
        // Applying the store switches the grid name to "Custom Grid" and takes its false northing.
        GridConverter.applyCustomPreferences(custom);
        assertEquals("Custom Grid", GridConverter.getGridName());
        assertEquals("201000.0", GridConverter.getParam("false_northing"));
        // A change after applying is still seen by the first projection: 202000 gives the
        // Kandawala northing plus 2000.
        custom.edit().putString("false_northing", "202000.0").commit();
        GridConverter.projectToGrid("TM");
        assertEquals(191945.10 + 2000, GridConverter.gridNorthing, 0.01);
        // A second change is not seen; the northing stays at plus 2000, so the store is read once
        // per applied step, not on every projection.
        custom.edit().putString("false_northing", "203000.0").commit();
        GridConverter.projectToGrid("TM");
        assertEquals(191945.10 + 2000, GridConverter.gridNorthing, 0.01);
    }
}
