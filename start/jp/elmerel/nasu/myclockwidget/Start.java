/*
 * Walks the app through a first run inside Robolectric and prints what a user would see at each
 * step. The settings activity goes through its lifecycle and is read first. Then the AppWidgetTest
 * helpers place a widget and send broadcasts. After each permission change,
 * printAlarmsAndNotifications reads the shadowed services of the one shared application, so each
 * print shows what every earlier step left behind.
 */
package jp.elmerel.nasu.myclockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;
import android.widget.TextView;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Starts the app in its host, Robolectric, as a new user meets it: opens the settings screen from
 * the launcher, places a widget, allows notifications and exact alarms, and prints what is shown,
 * scheduled and posted. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Robolectric's application for this run; permissions granted on it stay granted for all later
     * steps.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, launch).setup();
        SettingsActivity settings = controller.get();
        // Robolectric keeps the main looper paused, so tasks the activity posted with delays up to
        // 500 ms run only here, before any view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("== Settings screen: " + settings.getTitle());
        printClock("preview", settings.findViewById(R.id.preview_clock_area));
        View warning = settings.findViewById(R.id.permission_warning);
        System.out.println("exact-alarm warning shown: " + (warning.getVisibility() == View.VISIBLE));
        // getChildAt(0) is null when nothing was added, and prints as null.
        System.out.println("ad container holds: " + ((ViewGroup) settings.findViewById(R.id.ad_view_container)).getChildAt(0));
        if (warning.getVisibility() == View.VISIBLE) {
            warning.performClick();
            // Null if the click started no activity; reading it also takes it off the shadow's
            // queue.
            System.out.println("tap on the warning opens: " + shadowOf(settings).getNextStartedActivity());
        }
        controller.pause().stop();

        int widgetId = AppWidgetTest.placeWidget();
        AppWidgetTest.broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        System.out.println("== Widget " + widgetId + " placed");
        printClock("widget", AppWidgetTest.widgetView(widgetId));
        printAlarmsAndNotifications();

        System.out.println("== The user allows notifications; then the time zone changes");
        // Granted before the broadcast so the code it triggers already sees the permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppWidgetTest.broadcast(Intent.ACTION_TIMEZONE_CHANGED);
        printAlarmsAndNotifications();

        System.out.println("== The user allows exact alarms");
        // Set before the broadcast for the same reason.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppWidgetTest.broadcast(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED);
        printAlarmsAndNotifications();
    }

    /**
     * Both date lines use the id R.id.date, so each is looked up inside its own line container; i
     * = 0 pairs clock_first_line with the label date above.
     */
    private static void printClock(String name, View clock) {
        String[] parts = {"date above", "date below"};
        int[] lines = {R.id.clock_first_line, R.id.clock_third_line};
        for (int i = 0; i < lines.length; i++) {
            TextView date = clock.findViewById(lines[i]).findViewById(R.id.date);
            if (date != null && visibleIn(date, clock)) {
                System.out.println(name + " " + parts[i] + ": " + date.getText());
            }
        }
        TextClock time = clock.findViewById(R.id.time_of_day);
        TextView gozenGogo = clock.findViewById(R.id.gozen_gogo);
        TextView amPm = clock.findViewById(R.id.am_pm);
        // A non-null 24-hour pattern prints alone; otherwise the 12-hour pattern sits between the
        // two marker texts. The colour prints as ARGB hex, so opaque black gives ff000000.
        System.out.println(name + " time format: " + (time.getFormat24Hour() != null ? time.getFormat24Hour()
                : gozenGogo.getText() + " " + time.getFormat12Hour() + " " + amPm.getText())
                + ", text colour #" + Integer.toHexString(time.getCurrentTextColor()));
    }

    /**
     * Checks view and each parent up to, but not including, root; one INVISIBLE or GONE view on
     * that path gives false. root must be an ancestor of view.
     */
    private static boolean visibleIn(View view, View root) {
        for (View v = view; v != root; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private void printAlarmsAndNotifications() {
        // Date reads triggerAtTime as milliseconds since the epoch and prints it in the default
        // time zone.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        System.out.println("alarms scheduled: " + alarms.size() + ", notifications posted: " + notifications.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            System.out.println("alarm scheduled at " + new Date(alarm.triggerAtTime));
        }
        for (Notification notification : notifications) {
            // A notification without a title gives null here.
            System.out.println("notification posted: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
    }
}
