/*
 * Receives the once-a-minute TIME_TICK broadcast while it is registered and re-applies the date
 * and time settings to the settings preview. It reads them from the same preferences file that the
 * settings screen writes.
 */
package jp.elmerel.nasu.myclockwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import prefs.PrefsNames;

/**
 * TIME_TICK receiver of the settings screen: refreshes the parts of the preview that are fixed
 * when they are applied, the date and the AM/PM label.
 */
public final class TimeTickReceiver extends BroadcastReceiver {
    public final SettingsActivity activity;

    public TimeTickReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                PrefsNames.getDefaultName(activity), Context.MODE_PRIVATE);
        // The date and time texts are fixed when they are applied, so re-applying both keys each
        // minute lets the date roll over at midnight and the AM/PM label change at noon.
        activity.applyPreferences(sharedPreferences, "dateFormat", "KEY_MODE");
        activity.applyPreferences(sharedPreferences, "timeFormat", "KEY_MODE");
    }
}
