/*
 * Opens SettingsActivity the way the launcher would, then checks its preference list, the live
 * clock preview, and the screen's side effects. These are the exact-alarm warning, the licence
 * screen, the delayed banner and the widget redraw on pause. Preferences are written to the
 * default file before opening, so the activity reads them at creation; later changes come through
 * a preference write or a broadcast.
 */
package jp.elmerel.nasu.myclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import prefs.PrefsNames;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences(PrefsNames.getDefaultName(app), Context.MODE_PRIVATE);

    private ActivityController<SettingsActivity> open() {
        // Checks that the launcher intent names SettingsActivity, then setup() runs it through
        // create, start, resume and visible.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SettingsActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, launch).setup();
    }

    private static SettingsActivity.SettingsFragment fragment(SettingsActivity activity) {
        return (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String today(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(new Date());
    }

    @Test
    public void opensWithPreferencesAndPreviewOfSavedSettings() {
        // Opening is expected to overwrite the separate "textColor" key with "nothing". "aK:mm"
        // asks for the Japanese AM/PM label, gozen_gogo, before the time.
        prefs.edit().putString("textColor", "white").putString("timeFormat", "aK:mm")
                .putString("dateFormat", "en_yyyy-MM-dd").putInt("backgroundColor", Color.YELLOW).commit();
        SettingsActivity activity = open().get();

        PreferenceScreen screen = fragment(activity).getPreferenceScreen();
        // All ten entries, the licence link included, must be visible on the root screen.
        for (String key : new String[] {"clockPosition", "dateFormat", "timeFormat", "textColorV2",
                "backgroundColor", "dateSize", "timeSize", "clockLayout", "textShadow", "license"}) {
            assertTrue(key, screen.findPreference(key).isVisible());
        }
        View firstLine = activity.findViewById(R.id.clock_first_line);
        // The en_ date setting shows on the first line with an English pattern, and gozen_gogo
        // carries the Japanese AM/PM text.
        assertEquals(today("yyyy-MM-dd", Locale.ENGLISH), text(firstLine, R.id.date));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gozen_gogo).getVisibility());
        assertEquals(today("a", Locale.JAPANESE), text(activity.getWindow().getDecorView(), R.id.gozen_gogo));
        assertEquals("nothing", prefs.getString("textColor", null));
    }

    @Test
    public void changedSettingUpdatesPreview() {
        SettingsActivity activity = open().get();
        ((ListPreference) fragment(activity).findPreference("timeFormat")).setValue("K:mm a");

        // Switching to "K:mm a" after opening swaps gozen_gogo for the English am_pm label, driven
        // only by the preference write.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.am_pm).getVisibility());
        assertEquals(today("a", Locale.ENGLISH), text(activity.getWindow().getDecorView(), R.id.am_pm));
        assertEquals(View.GONE, activity.findViewById(R.id.gozen_gogo).getVisibility());
    }

    @Test
    public void timeTickRefreshesDateAndAmPm() {
        prefs.edit().putString("timeFormat", "K:mm a").commit();
        SettingsActivity activity = open().get();
        TextView date = activity.findViewById(R.id.clock_first_line).findViewById(R.id.date);
        TextView amPm = activity.findViewById(R.id.am_pm);
        // Blanking both labels shows that the TIME_TICK broadcast, not the initial draw, puts the
        // text back.
        date.setText("");
        amPm.setText("");

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        // With no dateFormat saved, the preview uses the default "yyyy/MM/dd(E)" in Japanese;
        // TimeTickReceiver re-applies both the date and time keys.
        assertEquals(today("yyyy/MM/dd(E)", Locale.JAPANESE), date.getText().toString());
        assertEquals(today("a", Locale.ENGLISH), amPm.getText().toString());
    }

    @Test
    public void leavingRedrawsPlacedWidgets() {
        int id = AppWidgetTest.placeWidget();
        ActivityController<SettingsActivity> controller = open();
        // The colour is written after opening, so only the redraw on pause can carry it to the
        // widget.
        prefs.edit().putInt("textColorV2", Color.MAGENTA).commit();

        controller.pause();

        TextView clock = AppWidgetTest.widgetView(id).findViewById(R.id.time_of_day);
        assertEquals(Color.MAGENTA, clock.getCurrentTextColor());
    }

    @Test
    public void warningOpensExactAlarmSettingsOnlyWithoutPermission() {
        // With exact alarms not allowed the warning is visible, and a tap is expected to request
        // the permission for this package.
        SettingsActivity activity = open().get();
        View warning = activity.findViewById(R.id.permission_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, started.getAction());
        assertEquals("package:" + app.getPackageName(), started.getDataString());

        // After exact alarms are allowed, a newly opened screen must hide the warning, so its
        // visibility is decided when the screen opens.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertEquals(View.GONE, open().get().findViewById(R.id.permission_warning).getVisibility());
    }

    @Test
    public void licenseEntryOpensLicenceText() {
        SettingsActivity activity = open().get();
        fragment(activity).findPreference("license").performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent builds the licence activity; its content is a ScrollView whose only
        // child is the licence TextView.
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class, started).setup().get();
        View content = ((ViewGroup) license.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString().contains("Apache License"));
    }

    @Test
    public void bannerShowsHalfASecondAfterOpening() {
        SettingsActivity activity = open().get();
        ViewGroup ads = activity.findViewById(R.id.ad_view_container);
        // The banner is not added at creation but only after 500 ms of delayed main-looper work.
        assertEquals(0, ads.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void previewFallbacksForUnknownValues() {
        prefs.edit().putString("clockPosition", "x").putString("clockLayout", "x").putString("dateSize", "x").commit();
        SettingsActivity activity = open().get();

        LinearLayout firstLine = activity.findViewById(R.id.clock_first_line);
        // An unknown position falls back to START, and an unknown layout keeps the date on the
        // first line with the third line hidden. An unknown dateSize gives a 33 px date.
        assertEquals(Gravity.START, firstLine.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.VISIBLE, firstLine.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.clock_third_line).getVisibility());
        assertEquals(33f, ((TextView) firstLine.findViewById(R.id.date)).getTextSize(), 0.01f);
    }

    @Test
    public void rootKeyThatNamesNoScreenThrows() {
        SettingsActivity.SettingsFragment fragment = fragment(open().get());
        // Asking the fragment for a root key that names a plain preference, not a screen, is
        // expected to throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> fragment.onCreatePreferences(null, "license"));
    }
}
