/*
 * Collects small UI helpers: rounding for display, runtime permission requests paired with a
 * translator of their results, a dialog that leads to location settings, and centered toasts. The
 * static methods need no instance, while the dialog and toast methods use the Context given to the
 * constructor. The request codes 1 (location) and 2 (storage) sent by the request methods are the
 * same codes permissionResultMessage switches on, so the two must stay in step.
 */
package msc.research.ctdroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.Toast;

public class UiHelper {
    /*Utilities for displaying UI Elements, used by other classes*/
    private Context context;

    /**
     * Scales by ten, rounds half up to a whole number, then divides by 10.0 so the division is
     * floating-point. Example: 2.36f becomes 23.6, rounds to 24, and 2.4 is returned.
     */
    public static double roundToTenth(float x) {
        return Math.round(x * 10.0f) / 10.0;
    }

    /**
     * Same rounding for doubles: the float literal is widened, so the product stays double and
     * Math.round returns a long. Example: -1.25 becomes -12.5, Math.round rounds toward positive
     * infinity to -12, and -1.2 is returned.
     */
    public static double roundToTenth(double x) {
        return Math.round(x * 10.0f) / 10.0;
    }

    /**
     * Keeps the context that the dialog and toast methods use for building views and starting
     * activities.
     */
    public UiHelper(Context context) {
        this.context = context;
    }

    /**
     * Maps a permission result to a string. A granted code 1 gives "LOCATION_OK" and a granted
     * code 2 gives "STORAGE_OK". A denial, or a cancelled request whose grantResults is empty,
     * gives a user-facing sentence, and any other code gives "OK". Only the first grant result is
     * inspected, and permissions is not read.
     */
    public static String permissionResultMessage(int requestCode, String[] permissions, int[] grantResults) {
        String res = "OK";
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    res = "LOCATION_OK";
                } else {
                    // Permission was denied or request was cancelled
                    res = "You have decided not to allow GPS access for the app!";
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    res = "STORAGE_OK";
                } else {
                    // Permission was denied or request was cancelled
                    res = "You have decided not to allow storage access for the app!";
                }
                break;
            }
            default:
                break;
        }
        return res;
    }

    /**
     * Asks only when fine location is not yet granted. The answer arrives later in the activity's
     * onRequestPermissionsResult with request code 1.
     */
    public static void requestLocationPermission(Context context, Activity activity) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    /**
     * Same pattern for external storage write access, answered with request code 2.
     */
    public static void requestStoragePermission(Context context, Activity activity) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }
    }

    /**
     * The Settings button opens the system location source settings through the stored context;
     * Cancel only dismisses the dialog.
     */
    public void showGpsDisabledDialog() {
        // Ask the user to enable location services in the system settings
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("GPS settings");
        builder.setMessage("GPS is not enabled. Do you want to go to settings menu to enable it?");
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * An empty message shows nothing. Otherwise the toast is centered, with its default offsets
     * halved.
     */
    public void showShortToast(String message) {
        if (!"".equals(message)) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);

            toast.show();
        }
    }

    /**
     * Same as showShortToast except for the long display duration.
     */
    public void showLongToast(String message) {
        if (!"".equals(message)) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);

            toast.show();
        }
    }

}
