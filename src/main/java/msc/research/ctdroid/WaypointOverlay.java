/*
 * Shows waypoint markers on a Google Maps view from a list of OverlayItems. addItem and refresh
 * call populate after changing the list, so ItemizedOverlay re-reads it through size and
 * createItem. A tap opens a dialog with the item's title and snippet. When the snippet holds a
 * waypoint index, a button starts WaypointNavigatorActivity with that index as WAYPOINT_INDEX.
 * Taps need the two-argument constructor, which supplies the dialog's context.
 */
package msc.research.ctdroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class WaypointOverlay extends ItemizedOverlay<OverlayItem> {
    private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    private Context context;

    public WaypointOverlay(Drawable marker) {
        // boundCenterBottom anchors each marker's bottom centre on its map point.
        super(boundCenterBottom(marker));
    }
    
    public WaypointOverlay(Drawable marker, Context context) {
        this(marker);
        this.context = context;
    }
    
    public void refresh() {
    	items.clear();
    	// A focused index from before the clear would point past the empty list.
    	setLastFocusedIndex(-1);
    	this.populate();
    }

    public void addItem(OverlayItem item) {
        items.add(item);
        this.populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return items.get(i);
    }

    @Override
    protected boolean onTap(int index) {
      OverlayItem item = items.get(index);
      String text = item.getSnippet(); 
      // A value of -1 means no index was parsed, and it hides the navigate button. The offset 7
      // skips "Index:" and the character after it, so "Index: 42\r\n\nX: ..." yields "42".
      long wpIndex = -1;
      try {
    	  // the waypoint index sits in the snippet between "Index:" and the X line
    	  wpIndex = Long.parseLong(text.substring(text.indexOf("Index:")+7, text.indexOf("\r\n\nX:")));      
      }  catch (Exception e) {
    	  Log.e("Error","Could not navigate "+ e.getMessage());
      }
      AlertDialog.Builder dialog = new AlertDialog.Builder(context);
      dialog.setTitle(item.getTitle());
      dialog.setMessage(text);
      dialog.setCancelable(true);  
      if (wpIndex > -1) {
    	  final long waypointIndex = wpIndex;  
	      dialog.setPositiveButton(R.string.menu_navigate_bearing, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						Intent myIntentNavigator = new Intent(context, WaypointNavigatorActivity.class);
						myIntentNavigator.putExtra("WAYPOINT_INDEX", waypointIndex); 
						context.startActivity(myIntentNavigator);
					} catch (Exception e) {
						Log.e("Error","Could not navigate "+ e.getMessage());
					}
				}
		  });
      }
      dialog.show();
      return true;
    }

    @Override
    public int size() {
        return items.size();
    }
}
