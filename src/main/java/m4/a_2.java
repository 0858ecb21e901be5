package m4;

import android.content.SharedPreferences;

import jp.elmerel.nasu.myclockwidget.SettingsActivity;

/**
 * Applies a changed setting to the settings screen's preview, for that key alone.
 */
public final class a_2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SettingsActivity activity;

    public a_2(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        activity.applyPreferences(sharedPreferences, key, "KEY_MODE");
    }
}
