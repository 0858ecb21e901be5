/*
 * Drives AppWidget through real broadcasts and the shadow AppWidgetManager and AlarmManager, then
 * reads the rendered widget views. Settings go into the same default preferences file that the app
 * reads, and each test places its own widget. The tests pin the alarm schedule: one RTC alarm at
 * the next local noon or midnight, set again on alarm or time change and cancelled with the last
 * widget. When exact alarms are not allowed, a reminder notification replaces the alarm.
 */
package jp.elmerel.nasu.myclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import prefs.PrefsNames;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {
    /**
     * 12 h × 60 min × 60 s × 1000 ms = 43,200,000 ms, the longest wait until the next noon or
     * midnight.
     */
    private static final long HALF_DAY = 12 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final SharedPreferences prefs =
            app.getSharedPreferences(PrefsNames.getDefaultName(app), Context.MODE_PRIVATE);
    private final TimeZone timeZone = TimeZone.getDefault();

    /**
     * alarmIsSetAtNextNoonOrMidnight changes the JVM default zone; restoring it keeps later tests
     * on the original zone.
     */
    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    static void broadcast(String action, int... widgetIds) {
        broadcast(new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
    }

    static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The explicit component delivers the intent straight to AppWidget, and idling the main
        // looper runs onReceive before the call returns.
        app.sendBroadcast(intent.setComponent(new ComponentName(app, AppWidget.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int placeWidget() {
        // Creates a widget bound to AppWidget with R.layout.app_widget and returns its new id;
        // SettingsActivityTest reuses this.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(AppWidget.class, R.layout.app_widget);
    }

    static View widgetView(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
    }

    @Test
    public void updateBroadcastDrawsSavedSettingsAndTapOpensSettings() {
        int id = placeWidget();
        // As the date assertion shows, the dateFormat value packs a language before the underscore
        // and a SimpleDateFormat pattern after it. "K:mm a" puts an English AM/PM label after a
        // 12-hour clock.
        prefs.edit().putString("clockPosition", "align_right").putString("dateFormat", "en_yyyy-MM-dd")
                .putString("timeFormat", "K:mm a").putInt("textColorV2", Color.RED)
                .putInt("backgroundColor", Color.BLUE).putString("clockLayout", "type_two")
                .putString("textShadow", "shadow_black").commit();
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);

        View view = widgetView(id);
        LinearLayout secondLine = view.findViewById(R.id.clock_second_line);
        // Masking keeps only the horizontal bits, START and END included, so vertical gravity
        // cannot affect the check; align_right is expected to give END.
        assertEquals(Gravity.END, secondLine.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        View first = view.findViewById(R.id.clock_first_line);
        View third = view.findViewById(R.id.clock_third_line);
        // type_two moves the date from the first line to the third line.
        assertEquals(View.GONE, first.findViewById(R.id.date_line).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.date_line).getVisibility());
        TextView date = third.findViewById(R.id.date);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()), date.getText().toString());
        assertEquals(Color.RED, date.getCurrentTextColor());
        TextClock clock = view.findViewById(R.id.time_of_day);
        // "K:mm a" splits into a 12-hour TextClock format "K:mm" with no 24-hour format. The " a"
        // part becomes the separate am_pm label, while gozen_gogo stays hidden.
        assertEquals("K:mm", clock.getFormat12Hour().toString());
        assertNull(clock.getFormat24Hour());
        assertEquals(Color.BLACK, clock.getShadowColor());
        TextView amPm = view.findViewById(R.id.am_pm);
        assertEquals(View.VISIBLE, amPm.getVisibility());
        assertEquals(new SimpleDateFormat("a", Locale.ENGLISH).format(new Date()), amPm.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.gozen_gogo).getVisibility());
        assertEquals(Color.BLUE, ((ColorDrawable) view.findViewById(R.id.widget_clock_area).getBackground()).getColor());

        // A tap on the widget root is expected to open the settings screen.
        view.findViewById(R.id.widget).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unknownSettingsFallBackAndShortDateFormatThrows() {
        int id = placeWidget();
        // Unrecognised values fall back to a centred second line, a 24-hour "H:mm" clock, the date
        // on the first line and no text shadow.
        prefs.edit().putString("clockPosition", "x").putString("timeFormat", "x").putString("clockLayout", "x")
                .putString("textShadow", "x").commit();
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);

        View view = widgetView(id);
        assertEquals(Gravity.CENTER_HORIZONTAL, ((LinearLayout) view.findViewById(R.id.clock_second_line)).getGravity()
                & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals("H:mm", ((TextClock) view.findViewById(R.id.time_of_day)).getFormat24Hour().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.clock_first_line).findViewById(R.id.date_line).getVisibility());
        assertEquals(0, ((TextView) view.findViewById(R.id.time_of_day)).getShadowRadius(), 0f);

        // The test expects a dateFormat of only "ja" to make updateWidget throw
        // StringIndexOutOfBoundsException. The call is made directly so the exception reaches the
        // test.
        prefs.edit().putString("dateFormat", "ja").commit();
        assertThrows(StringIndexOutOfBoundsException.class, () -> AppWidget.updateWidget(app, widgets, id));
    }

    @Test
    public void resizeSizesTextFromMinWidthAndHeight() {
        int id = placeWidget();
        prefs.edit().putString("dateSize", "small").commit();
        // Each row holds the min width, the min height and the expected time text size: 320×100
        // gives 85, and 180×180 gives 49.5.
        float[][] sizes = {{320, 100, 85}, {180, 180, 49.5f}};
        for (float[] size : sizes) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, (int) size[0]);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, (int) size[1]);
            widgets.updateAppWidgetOptions(id, options);
            broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));

            View view = widgetView(id);
            assertEquals(size[2], ((TextView) view.findViewById(R.id.time_of_day)).getTextSize(), 0.01f);
            // am_pm is half the time size, and the small first-line date is 0.425 × 0.6 of it. For
            // 85 these are 42.5 and 21.675; for 49.5 they are 24.75 and 12.6225.
            assertEquals(size[2] * 0.5f, ((TextView) view.findViewById(R.id.am_pm)).getTextSize(), 0.01f);
            assertEquals(size[2] * 0.425f * 0.6f,
                    ((TextView) view.findViewById(R.id.clock_first_line).findViewById(R.id.date)).getTextSize(), 0.01f);
        }
    }

    @Test
    public void firstWidgetSetsAlarmAndLastOneCancelsIt() {
        // Allows exact alarms so the scheduling path runs; the last test leaves this unset and
        // gets the reminder path instead.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The first widget is expected to schedule a wall-clock RTC alarm in the future, and
        // removing the last widget to clear every alarm.
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmIsSetAtNextNoonOrMidnight() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        int utcHour = Instant.now().atZone(ZoneOffset.UTC).getHour();
        // Zones where it is now about 03:00 and about 15:00.
        for (int localHour : new int[] {3, 15}) {
            // This gives the offset in -12..11 hours that makes local time localHour. At 20 UTC, 3
            // gives floorMod(-5, 24) - 12 = +7 and 15 gives 7 - 12 = -5. Both hours sit far from
            // noon and midnight, so time passing during the test cannot change the expected
            // boundary.
            int offset = Math.floorMod(localHour - utcHour + 12, 24) - 12;
            ZoneOffset zone = ZoneOffset.ofHours(offset);
            TimeZone.setDefault(TimeZone.getTimeZone(zone));
            long now = System.currentTimeMillis();
            AppWidget.updateAlarm(app, 2);

            long trigger = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
            // Before noon the next boundary is noon, otherwise midnight, and the trigger must fall
            // within 12 hours after now.
            LocalTime expected = localHour < 12 ? LocalTime.NOON : LocalTime.MIDNIGHT;
            assertEquals(expected, Instant.ofEpochMilli(trigger).atZone(zone).toLocalTime());
            assertTrue(trigger > now && trigger - now <= HALF_DAY);
        }
    }

    @Test
    public void alarmBroadcastRedrawsWidgetsAndSetsNextAlarm() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        int id = placeWidget();
        // The alarm is scheduled before the colour changes, so the new colour can only reach the
        // widget through the redraw that firing the alarm causes.
        AppWidget.updateAlarm(app, 2);
        prefs.edit().putInt("textColorV2", Color.GREEN).commit();

        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        // Firing queues the broadcast; idling the looper lets AppWidget handle it before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.GREEN, ((TextView) widgetView(id).findViewById(R.id.time_of_day)).getCurrentTextColor());
        // A fresh alarm must be pending after the fired one, so the noon and midnight chain
        // continues.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void timeChangeRedrawsWidgetsAndSetsAlarmAgain() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        int id = placeWidget();
        prefs.edit().putInt("textColorV2", Color.GREEN).commit();

        broadcast(Intent.ACTION_TIME_CHANGED);

        assertEquals(Color.GREEN, ((TextView) widgetView(id).findViewById(R.id.time_of_day)).getCurrentTextColor());
        // Exactly one alarm remains after a time change, so setting the alarm again replaces the
        // pending one rather than adding another.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void withoutExactAlarmPermissionRemindsOnlyWhenNotificationsAreAllowed() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Without exact-alarm permission and without POST_NOTIFICATIONS, updateAlarm is expected
        // to post nothing and schedule nothing.
        AppWidget.updateAlarm(app, 2);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppWidget.updateAlarm(app, 2);
        // Once notifications are allowed, the reminder is expected as notification id 100 on its
        // own channel with a fixed title. No alarm is scheduled, and the tap opens
        // SettingsActivity.
        Notification notification = shadowOf(notifications).getNotification(100);
        assertEquals("alarm_reminder_permission_channel", notification.getChannelId());
        assertEquals("アラームとリマインダーの権限を許可してください",
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
    }
}
