/*
 * Serves as the app's dashboard screen and main menu. On creation it makes sure the stored "param"
 * preference holds one of three known names and loads the matching coordinate parameters into
 * GridConverter. It then wires each button to start its activity, and defers a one-time popup
 * until the GPS button has been laid out. The preferences screen is started with request code 1,
 * and its return reloads the parameters. Back presses go through an exit confirmation dialog.
 */
package msc.research.ctdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

public class AndroidDashboardDesignActivity extends Activity {
	
	/**
	 * Anchor for the popup, so it must be assigned in onCreate before the posted popup runnable
	 * runs.
	 */
	Button gpsButton;
	/**
	 * Default shared preferences, loaded in onCreate and read again by the popup's visibility
	 * check and its checkbox listener.
	 */
	SharedPreferences preferences;
	
	private void showAddPlacePopup() {
		
		// SHOWADD defaults to true, so the popup shows until the user ticks the checkbox; the null
		// check skips that test if onCreate has not set preferences yet.
		if (preferences != null && !preferences.getBoolean("SHOWADD", true))
			return;
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        View v = inflater.inflate(R.layout.place_add_popup, null);

        final PopupWindow popupWindow = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        
        
        CheckBox cb_dismiss = (CheckBox) v.findViewById(R.id.cb_dismiss);
        cb_dismiss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		 SharedPreferences.Editor editor = preferences.edit();
        		 // The value is stored inverted: ticking the box writes false, which makes the
        		 // early return above skip the popup on later launches.
        		 editor.putBoolean("SHOWADD", !isChecked);
        		 // apply to shared preferences
        		 editor.commit();
        	}
        });
        
        Button dismiss = (Button) v.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                 popupWindow.dismiss();
            }
        });
        
        // Sends the fixed store page address through openUrl to an ACTION_VIEW intent.
        Button tryplace = (Button) v.findViewById(R.id.tryplace);
        tryplace.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	// Open the app install page in the Google Play
    			openUrl("https://play.google.com/store/apps/details?id=com.example.companion&hl=en");
            }
        });

        // Offsets are in pixels from the GPS button's bottom-left corner: 50 to the right and 30
        // upward.
        popupWindow.showAsDropDown(gpsButton, 50, -30);
	}
	
	private void showExitDialog() {
		new AlertDialog.Builder(this)
        .setTitle("Exit Application")
        .setMessage("Are you sure you want to exit the application?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Ends the whole process, not just this activity, so any other activities on the
            	// stack go with it.
            	System.exit(0);
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            // An empty handler still shows the No button; the dialog closes itself when it is
            // tapped.
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .show();
	}

	private void openPreferences() {
		Intent settingsActivity = new Intent(this, PrefsActivity.class);
		// Request code 1 is the value onActivityResult switches on to reload parameters.
		startActivityForResult(settingsActivity, 1);
	}
	
	private void applyStoredParams() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The KANDAWALA+TM fallback applies only when the key is absent; onCreate writes SLD99+TM
		// first for any unknown or missing value. A value matching none of the three branches
		// loads nothing.
		String parms = pref.getString("param", "KANDAWALA+TM");
		if (parms.equalsIgnoreCase("KANDAWALA+TM")) {
			GridConverter.loadKandawalaParams();	
		} else if (parms.equalsIgnoreCase("SLD99+TM")) {
			GridConverter.loadSld99Params();	
		} else if (parms.equalsIgnoreCase("CUSTOM")) {
			// Custom parameters live in a separate private preference file, not in the default
			// preferences.
			SharedPreferences prefs = getSharedPreferences("MyCustomParams", Context.MODE_PRIVATE);
			GridConverter.applyCustomPreferences(prefs);
		}
	}
	
	public void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored, so the parameters are reloaded however the preferences screen was
		// closed.
		switch(requestCode) {
		case 1:	
			applyStoredParams();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		showExitDialog();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_layout);
		
		TextView tvMarquee = (TextView) findViewById(R.id.tvMarquee);
		// A TextView only runs its marquee scroll while selected.
		tvMarquee.setSelected(true);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Any value other than the three accepted names, including the empty default for a missing
		// key, is replaced with SLD99+TM before applyStoredParams reads it.
		if (!preferences.getString("param", "").equalsIgnoreCase("KANDAWALA+TM") && 
				!preferences.getString("param", "").equalsIgnoreCase("SLD99+TM") && 
				!preferences.getString("param", "").equalsIgnoreCase("CUSTOM")) { 
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("param", "SLD99+TM");
			editor.commit();
		}
		
		applyStoredParams();
		
		gpsButton = (Button) findViewById(R.id.btn_gps);
		Button mapButton = (Button) findViewById(R.id.btn_map);
		Button dbButton = (Button) findViewById(R.id.btn_database);
		Button ctButton = (Button) findViewById(R.id.btn_converter);
		Button helpButton = (Button) findViewById(R.id.btn_help);
		Button prefButton = (Button) findViewById(R.id.btn_preferences);
		
		
		gpsButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
		    	Intent act = new Intent(getApplicationContext(), CTDroidLiteActivity.class);
		    	startActivity(act);
			}
		});
		mapButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The comparison is strict, so API level 26 still opens the map. Level 27 and
				// above only show the use_place message.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
					Toast toast = Toast.makeText(getApplicationContext(), R.string.use_place, Toast.LENGTH_LONG);
					// Centers the toast, with its default offsets halved.
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();		
					return;
				}
		    	Intent act = new Intent(getApplicationContext(), GoogleMapsActivity.class);
		    	startActivity(act);
			}
		});
		dbButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
		    	Intent act = new Intent(getApplicationContext(), WaypointOverview.class);
		    	startActivity(act);
			}
		});
		ctButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
		        Intent act = new Intent(getApplicationContext(), GeographicToProjectedActivity.class);
		        startActivity(act);
			}
		});
		helpButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
		    	Intent act = new Intent(getApplicationContext(), HelpAndAboutActivity.class);
		    	startActivity(act);
			}
		});
		prefButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				openPreferences();
			}
		});
		
		try {
			View someView = findViewById(R.id.btn_gps);
			// Posting defers the popup until the button's view queue runs, after layout.
			// showAsDropDown needs an anchor attached to the window.
			someView.post(new Runnable() {
			    public void run() {
					showAddPlacePopup();	
			    }
			});
		} catch (Exception e) {
			// Any exception from finding the view or posting to it is shown as a long toast
			// instead of ending onCreate.
			Toast toast = Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}
	}
	
}
