/*
 * Opens LicenseActivity when the preference keyed "license" is clicked, taking its context from
 * the fragment given at construction; clicks on any other key do nothing. It returns false in both
 * cases.
 */
package jp.elmerel.nasu.myclockwidget;

import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

public final class LicenseClickListener implements Preference.OnPreferenceClickListener{
    public final SettingsActivity.SettingsFragment fragment;
    public LicenseClickListener(SettingsActivity.SettingsFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if("license".equals(preference.getKey())){
            Intent intent = new Intent(this.fragment.getContext(), LicenseActivity.class);
            Object host = fragment.getHost();
            // A fragment with no host has no activity to start from, so the click fails with an
            // exception instead.
            if(host == null){
                throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
            } else {
                ContextCompat.startActivity(fragment.getContext(), intent, null);
                return false;
            }
        } else {
            return false;
        }
    }

}
