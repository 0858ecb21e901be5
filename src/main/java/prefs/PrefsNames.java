/*
 * Gives the name of androidx.preference's default shared-preferences file, so code outside the
 * preference screen can open the same file with getSharedPreferences.
 */
package prefs;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Names of the shared-preferences files that the app reads.
 */
public final class PrefsNames {
    private PrefsNames() {
    }

    /** The file that the settings screen's preferences write to (androidx.preference's default). */
    public static String getDefaultName(Context context) {
        return new PreferenceManager(context).getSharedPreferencesName();
    }
}
