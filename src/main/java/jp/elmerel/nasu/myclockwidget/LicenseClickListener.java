package jp.elmerel.nasu.myclockwidget;

import android.content.Intent;

import androidx.fragment.app.q_2;
import androidx.fragment.app.t_2;
import androidx.preference.Preference;

import x.e_2;

import x0.m_2;

/**
 * Opens LicenseActivity when the "license" preference is clicked.
 */
public final class LicenseClickListener implements m_2{
    public final SettingsActivity.SettingsFragment fragment;
    public LicenseClickListener(SettingsActivity.SettingsFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public boolean b(Preference preference) {
        if("license".equals(preference.r)){
            Intent intent = new Intent(this.fragment.k(), LicenseActivity.class);
            q_2 fragment = this.fragment;
            t_2 host = fragment.z;
            // The fragment must still be attached; otherwise this throws instead of starting the
            // activity.
            if(host == null){
                throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
            } else {
                Object lock = e_2.a;
                y.a_2.b(host.L, intent, null);
                // Returns false in both branches.
                return false;
            }
        } else {
            return false;
        }
    }

}
