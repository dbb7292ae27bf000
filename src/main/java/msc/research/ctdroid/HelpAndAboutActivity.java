/*
 * Shows the help and about screen from its layout and sets the about heading to a fixed label
 * carrying the version number.
 */
package msc.research.ctdroid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class HelpAndAboutActivity extends Activity {
    private TextView aboutText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_about);
        aboutText = (TextView) findViewById(R.id.textViewAbout);
        aboutText.setText("About (Ver: 4.57):");
    }
}
