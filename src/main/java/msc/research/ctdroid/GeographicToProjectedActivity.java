/*
 * Converts a point between geographic latitude/longitude/height and grid easting/northing/height,
 * in a direction chosen by a checkbox. The result can be saved as a waypoint or sent to a map
 * screen. One onClick handles the calculate, clear and checkbox views, and calculateIfValid checks
 * the active direction's inputs before calling one of the two conversion methods. Both methods
 * reach GridConverter only through static fields and calls, so they set appContext and the inputs
 * first and read the results afterwards. The WaypointStore is opened in onCreate and closed in
 * onDestroy.
 */
package msc.research.ctdroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import msc.research.database.WaypointStore;

import org.locationtech.proj4j.units.Units;

public class GeographicToProjectedActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Default shared preferences, read for the autowaypoint flag and the "param" label. This is a
	 * separate store from the MyCustomParams file that the parameter screen writes.
	 */
	SharedPreferences prefs;
	WaypointStore waypointStore;
	
	private EditText latitudeInput;
	private EditText longitudeInput;
	private EditText heightInput;
	private EditText eastingInput;
	private EditText northingInput;
	private EditText heightOutput;
	private TextView ctIdView;
	
	private Button calculateButton;
	private Button clearButton;
	private CheckBox projectCheckBox;
	
	/**
	 * True when latitude/longitude are the inputs and easting/northing the outputs. Only the
	 * checkbox branch in onClick changes it after onCreate.
	 */
	private boolean latLonMode; //for determining conversion type
	
	/**
	 * Skips the empty literal. That is how createWaypoint keeps its own final toast silent when
	 * the description dialog takes over.
	 */
	private void showToast(String message)
	{
		if(message != "")
		{
		    Toast toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT);
		    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		    toast.show();
		}
	}
	
	/**
	 * Gathers both coordinate sets as currently displayed, the GridConverter grid name and a
	 * timestamp. The timestamp holds the day name, the date and a 12-hour time with an AM/PM
	 * marker. It then inserts them through WaypointStore.
	 */
	private void createWaypoint()
	{
		final String waypointLatitude = latitudeInput.getText().toString();
		final String waypointLongitude = longitudeInput.getText().toString();
		final String waypointHeight = heightInput.getText().toString();
		
		final String waypointEasting = eastingInput.getText().toString();
		final String waypointNorthing = northingInput.getText().toString();
		final String waypointPlaceH = heightOutput.getText().toString();
		
		final String waypointCtID = GridConverter.getGridName();
		final String timeStamp = DateFormat.format("E, dd/MM/yyyy h:mm:ss aa", new Date().getTime()).toString();
		
		String waypointCreationMessage ="";
		
		if((waypointLatitude != "") && (waypointLongitude != "") && (waypointHeight != ""))
		{
			//Show prompt if auto waypoint creation is set to false (in preferences)
			if(prefs.getBoolean("autowaypoint", true) == false)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
					alert.setTitle("Creating Waypoint...");
					alert.setMessage("Enter a Description");
	
					final EditText descriptionInput = new EditText(getApplicationContext());
					alert.setView(descriptionInput); 
	
				alert.setPositiveButton("Save", new DialogInterface.OnClickListener()
				{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					String description = descriptionInput.getText().toString();
				  
					//If description is not provided, set it to TimeStamp instead
					if(description.equalsIgnoreCase("") || description == null)
						description = timeStamp;
			
					long waypointId = waypointStore.insert(waypointLatitude, waypointLongitude, waypointHeight, "-1", waypointEasting, waypointNorthing, waypointPlaceH, waypointCtID, timeStamp, "CUSTOM", description, "");
					
					showToast("Waypoint created! ID: " + waypointId + " ");
				  }
				});
				
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
				    dialog.cancel();
				}
				});
	
				alert.create().show();
			}
			else //Autocreate waypoints without asking for description
			{
				long waypointId = waypointStore.insert(waypointLatitude,
						waypointLongitude,
						waypointHeight,
						"-1",
						waypointEasting,
						waypointNorthing,
						waypointPlaceH,
						waypointCtID,
						timeStamp,
						"CUSTOM",
						timeStamp, //Using timestamp as description
						"");
				
				waypointCreationMessage = "Waypoint created! ID: " + waypointId + " ";
			}
		}
		else
			waypointCreationMessage = "Incomplete location data! Cannot create waypoint";
		
		showToast(waypointCreationMessage);
	}

	/**
	 * Returns true when the active direction's two required fields are non-empty and the
	 * conversion method returned without throwing; height may be left empty. Non-numeric text such
	 * as "abc" makes parseDouble throw NumberFormatException, which the catch shows as an error
	 * dialog. Out-of-range latitude or longitude shows its own dialog without throwing, so that
	 * case still returns true.
	 */
	private boolean calculateIfValid()
	{
		try
		{
	        if(latLonMode) //Lat/Lon as inputs
	        {
	        	if(latitudeInput.getText().toString().equals("") || longitudeInput.getText().toString().equals(""))
	        	{
	        		showEmptyFieldsError();
	        		return false;
	        	}
	        	else
	        	{        		
	        		convertLatLonToProjected();
	        		return true;
	        	}
		    }        	
			else //E/N as inputs
			{
				if(eastingInput.getText().toString().equals("") || northingInput.getText().toString().equals(""))
	        	{
	        		showEmptyFieldsError();
	        		return false;
	        	}	
				else
				{
	        		convertProjectedToLatLon();
	        		return true;
				}
			}
		}
		catch (Exception ex)
		{
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    alert.setTitle("Error");
		    alert.setMessage(ex.toString());
		    alert.show();
			
		    return false;
		}	
	}
	
	private void showEmptyFieldsError()
	{
	    AlertDialog.Builder d = new AlertDialog.Builder(GeographicToProjectedActivity.this);
	    d.setTitle("Empty fields!");
	    d.setMessage("Input fields cannot be empty!");
	    d.show();
	}
	
	private void clearFields()
	{
		latitudeInput.setText("");
		longitudeInput.setText("");
		heightInput.setText("");
		
		eastingInput.setText("");
		northingInput.setText("");
		heightOutput.setText("");	
	}

	//LatLon to Projected coordinates
	private void convertLatLonToProjected()
	{        		
		double latitude = 0;
		double longitude = 0;
		
		latitude = Double.parseDouble(latitudeInput.getText().toString());
		longitude = Double.parseDouble(longitudeInput.getText().toString());
		
		// Accepts latitude in [-90, 90] and longitude in [-180, 180], with the bounds included.
		// Anything outside goes to the else branch's dialog, and the output fields are left
		// untouched.
		if((latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) == false)
		{
			double height = 0.0;
			
			// Exact poles are moved inward by 1e-10 degrees before the radian conversion, so an
			// input of 90 becomes 89.9999999999.
			if( latitude == -90 )
				latitude = -89.9999999999;
			
			if( latitude == 90 )
				latitude = 89.9999999999;
			
			//Converting degree inputs
			latitude = Units.convert(latitude, Units.DEGREES, Units.RADIANS);
			longitude = Units.convert(longitude, Units.DEGREES, Units.RADIANS);
			
			// An empty height is taken as 0 and written back, so the field shows the value that
			// was used.
			if(!heightInput.getText().toString().equals(""))
			{
				height = Double.parseDouble(heightInput.getText().toString());
			}
			else
			{
				height = 0;
				heightInput.setText("0");
			}
			
			// GridConverter holds its state in static fields, so the order matters. The context is
			// set first, convertWithSelectedParams runs with true before projectToGrid("TM"), and
			// the grid fields are read only after both calls.
			GridConverter.appContext = this;
			GridConverter.convertWithSelectedParams(latitude, longitude, height, true);
			
			GridConverter.projectToGrid("TM");
			
			//print N, E, H
			eastingInput.setText(GridConverter.gridEasting + "");
			northingInput.setText(GridConverter.gridNorthing + "");
			heightOutput.setText(GridConverter.gridHeight + "");
			
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		else
		{
			AlertDialog.Builder d = new AlertDialog.Builder(GeographicToProjectedActivity.this);
			d.setTitle("Wrong Coordinates!");
			d.setMessage("Check input coordinate values");
			d.show();
		}
	}
	
	/**
	 * Reverse of convertLatLonToProjected. The grid values are pushed into GridConverter's static
	 * fields, with the height taken from heightOutput, and unprojectFromGrid("TM") fills
	 * latitudeRad/longitudeRad. convertWithSelectedParams then runs with false before latitudeDeg,
	 * longitudeDeg and elevation are copied into the geographic fields.
	 */
	private void convertProjectedToLatLon()
	{
		// No range check is made on this path. A non-numeric entry throws, and calculateIfValid's
		// catch shows the error dialog.
		double northing = Double.parseDouble(northingInput.getText().toString());
		double easting = Double.parseDouble(eastingInput.getText().toString());
		
		double height = 0.0;
		
		if(!heightOutput.getText().toString().equals(""))
		{
			height = Double.parseDouble(heightOutput.getText().toString());
		}
		else
		{
			height = 0;
			heightOutput.setText("0");
		}
		
		GridConverter.appContext = this;
		GridConverter.gridEasting = easting;
		GridConverter.gridNorthing = northing;
		GridConverter.gridHeight = height;
		
		GridConverter.unprojectFromGrid("TM");
		
		GridConverter.convertWithSelectedParams(GridConverter.latitudeRad, GridConverter.longitudeRad, GridConverter.height, false);

		latitudeInput.setText(GridConverter.latitudeDeg + "");
		longitudeInput.setText(GridConverter.longitudeDeg + "");
		heightInput.setText(GridConverter.elevation + "");
		
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}
	
	@Override
	public void onClick(View v)
	{		
		// The three views share this listener, so they are told apart by reference identity.
		if( v == calculateButton)
		{
			calculateIfValid();
		}
		
		if( v == projectCheckBox)
		{
			// Checked means geographic input: the geographic fields become editable and the grid
			// fields read-only. Unchecked swaps the two groups.
			if( ((CheckBox) v).isChecked() )
			{
				latLonMode = true;
				
				eastingInput.setEnabled(false);
				northingInput.setEnabled(false);
				heightOutput.setEnabled(false);
				
				latitudeInput.setEnabled(true);
				longitudeInput.setEnabled(true);
				heightInput.setEnabled(true);
			}
			else
			{
				latLonMode = false;
				
				eastingInput.setEnabled(true);
				northingInput.setEnabled(true);
				heightOutput.setEnabled(true);
				
				latitudeInput.setEnabled(false);
				longitudeInput.setEnabled(false);
				heightInput.setEnabled(false);
			}
		}
		
		if( v == clearButton)
		{
			clearFields();
		}
	}
	
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.loc_convert);
        
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolbar);
        
        //Getting hold of the waypoint store
        waypointStore = new WaypointStore(this);
		// Opened here and closed in onDestroy. Both insert paths in createWaypoint depend on it
		// being open.
		waypointStore.open(); //open it for receiving inputs
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        latitudeInput = (EditText) findViewById(R.id.editTextLat);
        longitudeInput = (EditText) findViewById(R.id.editTextLon);
        heightInput = (EditText) findViewById(R.id.editTextHInput);
        
        eastingInput = (EditText) findViewById(R.id.editTextX);
        northingInput = (EditText) findViewById(R.id.editTextY);
        heightOutput = (EditText) findViewById(R.id.editTextHOutput);
        
        ctIdView = (TextView) findViewById(R.id.textViewCTID);
        
        projectCheckBox = (CheckBox) findViewById(R.id.checkBoxProjSelect);
        projectCheckBox.setOnClickListener(this);
        
        // Making lat/lon as inputs by default
        latLonMode = true;
        // setChecked does not go through the click listener, so the grid fields are disabled
        // separately below to match geographic mode.
        projectCheckBox.setChecked(latLonMode);
        
        calculateButton = (Button) findViewById(R.id.buttonCalculate);
        calculateButton.setOnClickListener(this);

        clearButton = (Button) findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);
        
        //Setting appropriate enable or disable states
        eastingInput.setEnabled(false);
        northingInput.setEnabled(false);
        heightOutput.setEnabled(false);
        
        //Showing the currently active grid parameters
        ctIdView.setText(prefs.getString("param", ""));
        ctIdView.setTextColor(Color.GREEN);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.listmenu_converter, menu);
        return true;    
    }
    
    // Destroying Database Stores
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (waypointStore != null)
        	waypointStore.close();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    if (item.getItemId() == R.id.save)
	    {
	        // The conversion is run again first, so the waypoint stores freshly computed values
	        // for both field groups.
	        if( calculateIfValid() )
	        	createWaypoint();
	    }
	    else if (item.getItemId() == R.id.show_on_map)
	    {
			if (calculateIfValid())
			{
				// Above API level 26 (VERSION_CODES.O), a toast is shown in place of the map
				// screen.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
				{
					Toast toast = Toast.makeText(getApplicationContext(), R.string.use_place, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
				else
				{
					Intent i = new Intent(this, GoogleMapsActivity.class);

					// Sends one comma-joined string in the order latitude, longitude, easting,
					// northing, grid height. The height comes from heightOutput, not heightInput.
					i.putExtra("WAYPOINT_FROM_CONVERTER",
							latitudeInput.getText().toString()
									+ ","
									+ longitudeInput.getText().toString()
									+ ","
									+ eastingInput.getText().toString()
									+ ","
									+ northingInput.getText().toString()
									+ ","
									+ heightOutput.getText().toString());

					startActivity(i);
				}
			}
		}
	
  		// Every item is reported as consumed, including ones not handled above.
  		return true;
	}
}
