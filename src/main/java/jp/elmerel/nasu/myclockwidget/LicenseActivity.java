/*
 * Builds the licence screen in code, without a layout file: the licence string resource goes into
 * a TextView, wrapped in a ScrollView that becomes the whole content.
 */
package jp.elmerel.nasu.myclockwidget;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the licences of the libraries that the app ships.
 */
public class LicenseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView licenseText = new TextView(this);
        // Padding is given in raw pixels, so the visible margin around the text differs with
        // screen density.
        licenseText.setPadding(32, 32, 32, 32);
        licenseText.setText(R.string.license_text);
        // Long licence text needs the ScrollView to be readable; a ScrollView holds only one
        // child, which is this TextView.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(licenseText);
        setContentView(scrollView);
    }
}
