/*
 * Forwards every change in the preferences file to SettingsActivity.applyPreferences, passing the
 * changed key so the preview redraws only what that key controls.
 */
package jp.elmerel.nasu.myclockwidget;

import android.content.SharedPreferences;

/**
 * Applies a changed setting to the settings screen's preview, for that key alone.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SettingsActivity activity;

    public PreferenceChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // TimeTickReceiver passes the same third argument, so both callers drive applyPreferences
        // in the same mode.
        activity.applyPreferences(sharedPreferences, key, "KEY_MODE");
    }
}
