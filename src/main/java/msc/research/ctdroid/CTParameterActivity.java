/*
 * Lets the user edit custom projection parameters and a datum, and keeps them in the private
 * "MyCustomParams" preferences file. onCreate fills each field from that file and falls back to
 * GridConverter.getParam when a key has not been saved yet. onStop writes every field back and
 * replaces empty ones with fixed literal defaults. Saving happens only in onStop, so the menu's
 * clear action just empties the fields, and those defaults are what gets stored once the activity
 * stops.
 */
package msc.research.ctdroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class CTParameterActivity extends Activity
{
	private Spinner datumSpinner;
	private EditText projectionName;
	private EditText centralMeridian;
	private EditText latitudeOfOrigin;
	private EditText scaleFactor;
	private EditText falseEasting;
	private EditText falseNorthing;
	
	private SharedPreferences prefs;
	
	
	
	/**
	 * Blanks only the six text fields, and the datum spinner keeps its selection. Nothing is
	 * persisted here; onStop later puts its literal defaults in place of the blanks.
	 */
	private void clearFields()
	{
		projectionName.setText("");
		centralMeridian.setText("");
		latitudeOfOrigin.setText("");
		scaleFactor.setText("");
		falseEasting.setText("");
		falseNorthing.setText("");
	}
	
	@Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.parameter);
        
        datumSpinner = (Spinner) findViewById(R.id.spinnerDatum);
        projectionName = (EditText) findViewById(R.id.editTextProjectionName);
        centralMeridian = (EditText) findViewById(R.id.editTextCentralMeridian);
        latitudeOfOrigin = (EditText) findViewById(R.id.editTextLatitudeOfOrigin);
        scaleFactor = (EditText) findViewById(R.id.editTextScaleFactor);
        falseEasting = (EditText) findViewById(R.id.editTextFalseEasting);
        falseNorthing = (EditText) findViewById(R.id.editTextFalseNorthing);
        
        prefs = getSharedPreferences("MyCustomParams", MODE_PRIVATE);
        // Each field shows the saved string if the key exists, otherwise the value
        // GridConverter.getParam returns for the same key. On a first visit the screen therefore
        // shows GridConverter's current parameters.
        projectionName.setText(prefs.getString("Projection", GridConverter.getParam("Projection")));
        centralMeridian.setText(prefs.getString("central_meridian" , GridConverter.getParam("central_meridian")));
        latitudeOfOrigin.setText(prefs.getString("latitude_of_origin" , GridConverter.getParam("latitude_of_origin")));
        scaleFactor.setText(prefs.getString("scale_factor" , GridConverter.getParam("scale_factor")));
        falseEasting.setText(prefs.getString("false_easting" , GridConverter.getParam("false_easting")));
        falseNorthing.setText(prefs.getString("false_northing" , GridConverter.getParam("false_northing")));
        
        // The datum is saved under lowercase "datum" but looked up in GridConverter as "Datum".
        // The resulting string is matched against the spinner adapter's entries by equality to
        // choose the row to select.
        String value = prefs.getString("datum", GridConverter.getParam("Datum"));
        ArrayAdapter spinnerAdapter = (ArrayAdapter) datumSpinner.getAdapter(); //cast to an ArrayAdapter

        int spinnerPosition = spinnerAdapter.getPosition(value);
        datumSpinner.setSelection(spinnerPosition);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.listmenu_parameters, menu);
        return true;    
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Only the clear item has an action. Every other item is still reported as handled by the
	    // return below.
	    if (item.getItemId() == R.id.clear_all)
	    {
	        clearFields();		        
	        Toast toast = Toast.makeText(getApplicationContext(), "Default values will be assigned to empty fields if left empty!", Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
	        toast.show();
	    }

  		return true;
	}
	
	//Triggered on exiting activity
	@Override
	protected void onStop()
	{
		super.onStop();
		
		prefs = getSharedPreferences("MyCustomParams", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		// An empty field falls back to a fixed literal, not to GridConverter's value. A cleared
		// field therefore stores that literal rather than what onCreate originally displayed.
		editor.putString("Projection", !projectionName.getText().toString().equals("")? projectionName.getText().toString() : "TM");
		editor.putString("central_meridian", !centralMeridian.getText().toString().equals("")? centralMeridian.getText().toString() : "80.77171111");
		editor.putString("latitude_of_origin", !latitudeOfOrigin.getText().toString().equals("")? latitudeOfOrigin.getText().toString() : "7.000480278");
		editor.putString("scale_factor", !scaleFactor.getText().toString().equals("")? scaleFactor.getText().toString() : "0.9999238418");
		editor.putString("false_easting", !falseEasting.getText().toString().equals("")? falseEasting.getText().toString() : "200000.0");
		editor.putString("false_northing", !falseNorthing.getText().toString().equals("")? falseNorthing.getText().toString() : "200000.0");
		editor.putString("datum", !datumSpinner.getSelectedItem().toString().equals("")? datumSpinner.getSelectedItem().toString() : "Kandawala");
		
		// commit writes synchronously before onStop returns, so any later read of MyCustomParams
		// sees these values.
		editor.commit();
	}

	
}
