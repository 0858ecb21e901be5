package f;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import jp.elmerel.nasu.myclockwidget.SettingsActivity;

/**
 * Click listener of the permission warning: opens the system screen that lets this app schedule
 * exact alarms.
 */
public final class d_2 implements View.OnClickListener {
    public final SettingsActivity activity;

    /** The int selects nothing: this class has one behaviour. */
    public d_2(int which, Object activity) {
        this.activity = (SettingsActivity) activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
