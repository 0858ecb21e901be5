/*
 * Opens the system screen for granting exact-alarm permission when the settings screen's warning
 * is tapped, starting it from the held SettingsActivity.
 */
package jp.elmerel.nasu.myclockwidget;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Click listener of the permission warning: opens the system screen that lets this app schedule
 * exact alarms.
 */
public final class PermissionWarningClickListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public PermissionWarningClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The "package:" URI scopes the permission request to this app's own package name.
        activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
