/*
 * Draws a clock-and-date home-screen widget from shared preferences and keeps a one-shot exact
 * alarm that redraws it at the next noon or midnight. onUpdate and onAppWidgetOptionsChanged call
 * updateWidget for each widget id. onEnabled sets the alarm, and onDisabled cancels it. onReceive
 * redraws all widgets when the alarm fires or the clock, time zone or package changes, then
 * re-arms the alarm. On Android 12 and later, if exact alarms are not allowed, a notification
 * pointing to SettingsActivity is posted instead of an alarm.
 */
package jp.elmerel.nasu.myclockwidget;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import notification.NotificationBuilder;
import notification.NotificationHelper;
import notification.NotificationTask;
import notification.SideChannelService;

import prefs.PrefsNames;

public class AppWidget extends AppWidgetProvider {

    /**
     * アラームの更新を行う。
     * settingsValue: 1 はキャンセル、2 はセット、3 はキャンセルしてから再セット。
     */
    public static void updateAlarm(Context context, int settingsValue) {
        // This action is one of the cases handled in onReceive, so the alarm broadcast comes back
        // to this provider.
        Intent intentForAlarm = new Intent(context, AppWidget.class);
        intentForAlarm.setAction("jp.elmerel.nasu.myclockwidget.action.REPEAT_ALARM_SETTING");

        // PendingIntentを生成
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The cancel and set paths build the same intent with request code 0, so they refer to the
        // same PendingIntent, and cancel removes the alarm set earlier.
        PendingIntent setAlaramIntent = PendingIntent.getBroadcast(context, 0, intentForAlarm, PendingIntent.FLAG_IMMUTABLE);

        // Value 3 passes both checks, so the alarm is cancelled first and then set again.
        if (settingsValue == 1 || settingsValue == 3) {
            // キャンセル
            alarmManager.cancel(setAlaramIntent);
        }
        if (settingsValue == 2 || settingsValue == 3) {
            // 再セットをする

            // アラームセットをする時刻の設定
            Calendar calendar = Calendar.getInstance();
            // Example: at 09:30 the target becomes 12:00:00.000 that same day, and at 15:10 it
            // becomes 00:00 the next day. At exactly 12:00 AM_PM is already PM, so the target is
            // the next midnight.
            calendar.setTimeInMillis(System.currentTimeMillis());
            // 次の正午、または次の午前0時にする
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                // 午後にする
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            } else {
                // 次の日
                calendar.add(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }

            // 時間になったらアラームを発行する
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12以上の場合、特別な権限が必要
                if (alarmManager.canScheduleExactAlarms()) {
                    // The alarm uses the RTC type rather than RTC_WAKEUP. It is a one-shot alarm,
                    // so each firing must set the next one, which onReceive does.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC,
                            calendar.getTimeInMillis(), setAlaramIntent);
                } else {
                    // 権限がないので、許可を求める通知を出す
                    String rcChannelId = "alarm_reminder_permission_channel";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    // The channel is created every time this branch runs, with the same id.
                    NotificationChannel channel = new NotificationChannel(rcChannelId, context.getString(R.string.channel_name), importance);
                    channel.setDescription(context.getString(R.string.channel_description));
                    // Register the channel with the system; you can't change the importance
                    // or other notification behaviors after this
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);

                    Intent intent = new Intent(context, SettingsActivity.class);
                    // The activity is started from a non-activity context, so NEW_TASK is set;
                    // CLEAR_TASK replaces any existing task of that activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                    NotificationBuilder builder = new NotificationBuilder(context, rcChannelId);
                    builder.notification.icon = R.drawable.ic_baseline_warning_24;
                    builder.contentTitle = NotificationBuilder.asText("アラームとリマインダーの権限を許可してください");
                    builder.contentText = NotificationBuilder.asText("許可すると、ウィジェットの時計が更新されるようになります。");
                    builder.priority = NotificationCompat.PRIORITY_DEFAULT;
                    builder.contentIntent = pendingIntent;
                    builder.prepare();

                    Notification notification = builder.build();

                    NotificationHelper notificationHelper = new NotificationHelper(context);
                    // Without the notification permission nothing is posted, and in this branch no
                    // alarm is set either, so the widget is redrawn only by other broadcasts.
                    int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        Bundle extras = notification.extras;
                        // サイドチャネル経由で送る場合
                        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                            NotificationTask task = new NotificationTask(context.getPackageName(), notification);
                            synchronized (NotificationHelper.lock) {
                                if (NotificationHelper.sideChannelService == null) {
                                    NotificationHelper.sideChannelService = new SideChannelService(context.getApplicationContext());
                                }
                                NotificationHelper.sideChannelService.handler.obtainMessage(0, task).sendToTarget();
                            }
                            // The fixed id 100 means a repeated reminder replaces the previous one
                            // rather than stacking.
                            notificationHelper.manager.cancel(null, 100);
                        } else {
                            // 直接通知する
                            notificationHelper.manager.notify(null, 100, notification);
                        }
                    }
                }
            } else {
                // Android 12未満はアラーム再セット。既存のセットが無ければ作成され、既存のものはキャンセルされる挙動。
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC,
                        calendar.getTimeInMillis(), setAlaramIntent);
            }


        }
    }

    /**
     * Builds a complete RemoteViews from the preferences and the widget's current minimum size,
     * then replaces the widget's whole content at the end. The RemoteViews actions are applied in
     * order, so the size-based text sizes set near the end override the fixed sizes set earlier
     * for the same views.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {
        // ======================== 最初に共通 ===========================

        final String textShadow = context.getSharedPreferences(PrefsNames.getDefaultName(context), Context.MODE_PRIVATE)
                .getString("textShadow", "shadow_none");
        RemoteViews views = null;
        // An unknown textShadow value falls back to the layout without a shadow.
        switch (textShadow) {
            case "shadow_black": {
                views = new RemoteViews(context.getPackageName(), R.layout.app_widget_shadow_black);
                break;
            }
            case "shadow_white": {
                views = new RemoteViews(context.getPackageName(), R.layout.app_widget_shadow_white);
                break;
            }
            case "shadow_none":
            default:
                views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
                break;
        }
        // Two separate date rows are inflated: one above the time and one below it. The
        // clockLayout setting decides which of them is visible.
        RemoteViews dateLine1 = new RemoteViews(context.getPackageName(), R.layout.date_view);
        RemoteViews dateLine2 = new RemoteViews(context.getPackageName(), R.layout.date_view);

        // 全体を設定Activityで開く
        Intent intent = new Intent(context, SettingsActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget, pendingIntent);

        final SharedPreferences prefs = context.getSharedPreferences(PrefsNames.getDefaultName(context), Context.MODE_PRIVATE);

        // Both containers are emptied before the date rows are added again, so repeated updates do
        // not stack duplicate rows.
        views.removeAllViews(R.id.clock_first_line);
        views.removeAllViews(R.id.clock_third_line);

        // トップの基準位置の指定
        final String propClockPosition = prefs.getString("clockPosition", "align_center");
        int gravity = Gravity.CENTER_HORIZONTAL;
        switch (propClockPosition) {
            case "align_left": {
                gravity = Gravity.START;
                break;
            }
            case "align_right": {
                gravity = Gravity.END;
                break;
            }
            case "align_center":
            default:
                // 中央寄せ。未知の値も中央寄せになる。
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
        }
        dateLine1.setInt(R.id.date_line, "setGravity", gravity);
        dateLine2.setInt(R.id.date_line, "setGravity", gravity);
        views.setInt(R.id.clock_second_line, "setGravity", gravity);

        // 日付のフォーマットの指定
        final String propDateFormat = prefs.getString("dateFormat", "ja_yyyy/MM/dd(E)");
        // For the default "ja_yyyy/MM/dd(E)", the language is "ja" and the pattern is
        // "yyyy/MM/dd(E)". The value must be a two-letter language, one separator character and a
        // pattern; a string shorter than three characters makes substring throw.
        String LanguageTag = propDateFormat.substring(0, 2);
        String patternEachLang = propDateFormat.substring(3);
        Locale target = new Locale(LanguageTag);
        final SimpleDateFormat dataFormat = new SimpleDateFormat(patternEachLang, target);
        // 日付の表示
        final String dateString = dataFormat.format(Calendar.getInstance().getTime());
        dateLine1.setTextViewText(R.id.date, dateString);
        dateLine2.setTextViewText(R.id.date, dateString);

        // 時刻の各パターン指定
        final String propTimeFormat = prefs.getString("timeFormat", "H:mm");
        String format24Hour = null;
        String format12Hour = null;
        String gozenGogoText = "";
        String amPmText = "";
        int gozenGogoVisibility = View.GONE;
        int amPmVisibility = View.GONE;

        // A 12-hour mode sets only format12Hour and leaves format24Hour null. The AM/PM text is
        // computed once here, and it changes exactly at noon and midnight, which are the alarm
        // times, so the alarm redraw keeps it correct.
        switch (propTimeFormat) {
            case "H:mm": {
                format24Hour = "H:mm";
                break;
            }
            case "HH:mm": {
                format24Hour = "HH:mm";
                break;
            }
            case "aK:mm": { // 19:00であれば"午後7:00"など
                format12Hour = "K:mm";
                gozenGogoText = (new SimpleDateFormat("a", Locale.JAPANESE))
                        .format(Calendar.getInstance().getTime());
                gozenGogoVisibility = View.VISIBLE;
                break;
            }
            case "K:mm a": { // 19:00であれば"7:00 PM"など
                format12Hour = "K:mm";
                amPmText = (new SimpleDateFormat("a", Locale.ENGLISH))
                        .format(Calendar.getInstance().getTime());
                amPmVisibility = View.VISIBLE;
                break;
            }
            default: {
                format24Hour = "H:mm";
                break;
            }
        }
        // Both formats are always set, so a mode switch replaces any format left from a previous
        // update.
        views.setCharSequence(R.id.time_of_day, "setFormat24Hour", format24Hour);
        views.setCharSequence(R.id.time_of_day, "setFormat12Hour", format12Hour);
        views.setCharSequence(R.id.gozen_gogo, "setText", gozenGogoText);
        views.setCharSequence(R.id.am_pm, "setText", amPmText);
        // Only the marker that belongs to the chosen format is made visible; all other modes hide
        // both.
        views.setInt(R.id.gozen_gogo, "setVisibility", gozenGogoVisibility);
        views.setInt(R.id.am_pm, "setVisibility", amPmVisibility);

        // 文字の色
        final int textColor = prefs.getInt("textColorV2", android.graphics.Color.BLACK);
        dateLine1.setTextColor(R.id.date, textColor);
        dateLine2.setTextColor(R.id.date, textColor);
        views.setTextColor(R.id.time_of_day, textColor);
        views.setTextColor(R.id.gozen_gogo, textColor);
        views.setTextColor(R.id.am_pm, textColor);

        final int backgroundColor = prefs.getInt("backgroundColor", android.graphics.Color.TRANSPARENT);
        views.setInt(R.id.widget_clock_area, "setBackgroundColor", backgroundColor);

        // 日付のテキストサイズの指定
        final String propDateSize = prefs.getString("dateSize", "large");
        float dateSizeRatio = 1.0f;
        switch (propDateSize) {
            case "small": {
                dateSizeRatio = 0.6F;
                break;
            }
            case "medium": {
                dateSizeRatio = 0.8F;
                break;
            }
            case "large":
            default:
                dateSizeRatio = 1.0F;
                break;
        }
        // Example: "small" gives 36 × 0.6 = 21.6 dip and "medium" gives 28.8 dip. The size-based
        // block below then sets the date size again.
        final float dateSize = 36.0f * dateSizeRatio;
        dateLine1.setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_DIP, dateSize);
        dateLine2.setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_DIP, dateSize);

        // ======================== 時刻テキストサイズを指定。 ===========================

        final String propTimeSize = prefs.getString("timeSize", "large");
        float timeSizeRatio = 1.0f;
        switch (propTimeSize) {
            case "small": {
                timeSizeRatio = 0.6f;
                break;
            }
            case "medium": {
                timeSizeRatio = 0.8f;
                break;
            }
            case "large":
            default:
                timeSizeRatio = 1.0F;
                break;
        }
        final float secondaryTimeSize = 36.0f * timeSizeRatio;
        // With "large", the marker text is 36 dip and the main time is 80 dip; "medium" gives 28.8
        // and 64.
        final float primaryTimeSize = 80.0f * timeSizeRatio;

        // 二次サイズを指定。午前・午後を示すようなやつ。
        views.setTextViewTextSize(R.id.gozen_gogo, TypedValue.COMPLEX_UNIT_DIP, secondaryTimeSize);
        // 一次サイズを指定。メインで常に出る、　HH:mm の部分に相当
        views.setTextViewTextSize(R.id.time_of_day, TypedValue.COMPLEX_UNIT_DIP, primaryTimeSize);
        // 二次サイズを指定。  ENGLISHのAM / PM のやつ
        views.setTextViewTextSize(R.id.am_pm, TypedValue.COMPLEX_UNIT_DIP, secondaryTimeSize);

        // 表示するレイアウトの指定　type一
        final String propClockLayout = prefs.getString("clockLayout", "type_one");
        int visibilityFirst = View.VISIBLE;
        int visibilitySecond = View.GONE;
        switch (propClockLayout) {
            case "type_one": {
                visibilityFirst = View.VISIBLE;
                visibilitySecond = View.GONE;
                break;
            }
            case "type_two": {
                visibilityFirst = View.GONE;
                visibilitySecond = View.VISIBLE;
                break;
            }
        }
        dateLine1.setInt(R.id.date_line, "setVisibility", visibilityFirst);
        dateLine2.setInt(R.id.date_line, "setVisibility", visibilitySecond);

        // *******  ここからはレイアウト固有部分。
        // BaseBundleからサイズを取得
        Bundle configuration = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int basicArea_wDp = configuration.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int basicArea_hDp = configuration.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        // The same preferences file is read again. This dateSize switch has no default, but an
        // unknown value still keeps 1.0, as the earlier switch does.
        final SharedPreferences widgetPrfs = context.getSharedPreferences(PrefsNames.getDefaultName(context), Context.MODE_PRIVATE);
        // 日付のテキストサイズの指定
        final String dateSizeSettings = widgetPrfs.getString("dateSize", "large");
        float dateSizeMagni = 1.0f;
        switch (dateSizeSettings) {
            case "small": {
                dateSizeMagni = 0.6F;
                break;
            }
            case "medium": {
                dateSizeMagni = 0.8F;
                break;
            }
            case "large": {
                dateSizeMagni = 1.0F;
                break;
            }
        }
        // 時計のテキストサイズの倍率を指定。
        final String timeSizeSettings = widgetPrfs.getString("timeSize", "large");
        float timeSizeMagni = 1.0F;
        switch (timeSizeSettings) {
            case "small": {
                timeSizeMagni = 0.6F;
                break;
            }
            case "medium": {
                timeSizeMagni = 0.8F;
                break;
            }
            case "large":
            default: {
                timeSizeMagni = 1.0F;
                break;
            }
        }

        float timeSize = 0f;

        // Example: 320×80 dp has a ratio of 4, so the time size is 80 × 0.85 = 68. A 180×180
        // widget gives 180 × 0.275 = 49.5, the gozen_gogo size is 22.275, the am_pm size is 24.75,
        // and the large date size is about 21.04.
        if (basicArea_wDp / (float) basicArea_hDp >= 3.0F) {
            // 横長の場合
            timeSize = basicArea_hDp * 0.85F;
        } else {
            // 正方形とか縦長はこうする。
            timeSize = basicArea_wDp * 0.275F;
        }
        float pmsize = timeSize * 0.45F;
        float amsize = timeSize * 0.5F;
        float dateSize1 = timeSize * 0.425F * dateSizeMagni;

        dateLine1.setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_DIP, dateSize1);
        dateLine2.setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_DIP, dateSize1);

        views.setTextViewTextSize(R.id.gozen_gogo, TypedValue.COMPLEX_UNIT_DIP, pmsize * timeSizeMagni);
        // The time views are scaled by timeSizeMagni, while the date rows are already scaled by
        // dateSizeMagni in dateSize1.
        views.setTextViewTextSize(R.id.time_of_day, TypedValue.COMPLEX_UNIT_DIP, timeSize * timeSizeMagni);
        views.setTextViewTextSize(R.id.am_pm, TypedValue.COMPLEX_UNIT_DIP, amsize * timeSizeMagni);

        // 表示するレイアウトを指定
        views.addView(R.id.clock_first_line, dateLine1);
        views.addView(R.id.clock_third_line, dateLine2);

        appWidgetManager.updateAppWidget(appWidgetId, views);

    }


    /**
     * A resize changes the minimum width and height that updateWidget reads, so the text sizes are
     * recomputed.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // サイズが変わったので再描画する
        updateWidget(context, appWidgetManager, appWidgetId);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id gets a full, independent redraw.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        // The alarm is set only when a context is present.
        if (context != null) {
            // 最初のアプリウィジェットが追加された場合に呼び出され、正確なアラームを作成する
            updateAlarm(context, 2);
        }
    }

    /**
     * Value 1 only cancels, and no new alarm is set once the last widget is gone.
     */
    @Override
    public final void onDisabled(Context context) {
        // 最後のウィジェットが無くなったので、アラームをキャンセルする
        updateAlarm(context, 1);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager;
        ComponentName thisAppWidget;

        String action = intent.getAction();
        // A broadcast with no action is ignored entirely and is not passed to the superclass.
        if (action != null) {
            switch (action) {
                // These events can shift the clock, the time zone or the alarm permission, so the
                // next noon or midnight is computed again. Value 3 first removes any alarm set
                // under the old time.
                case "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED":
                case "android.intent.action.TIMEZONE_CHANGED":
                case "android.intent.action.TIME_SET":
                case "android.intent.action.MY_PACKAGE_REPLACED": {
                    appWidgetManager = AppWidgetManager.getInstance(context);
                    thisAppWidget = new ComponentName(context, AppWidget.class);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                    onUpdate(context, appWidgetManager, appWidgetIds);

                    // 時間変更など、大きな時間混乱を招くことが起こったので、一旦アラームを全部キャンセルして新しく作成
                    updateAlarm(context, 3);
                    break;
                }
                // The alarm has just fired and is one-shot, so value 2 sets the next one without
                // cancelling.
                case "jp.elmerel.nasu.myclockwidget.action.REPEAT_ALARM_SETTING":
                case "android.intent.action.REPEAT_ALARM_SETTING": {
                    appWidgetManager = AppWidgetManager.getInstance(context);
                    thisAppWidget = new ComponentName(context, AppWidget.class);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                    onUpdate(context, appWidgetManager, appWidgetIds);

                    // アラームの発火があった。次の正確な時刻でのアラームをセットする。
                    updateAlarm(context, 2);

                    break;
                }

                // Other actions go to AppWidgetProvider, which routes the standard widget
                // broadcasts to onUpdate, onEnabled, onDisabled and the other callbacks.
                default: {
                    super.onReceive(context, intent);
                    break;
                }
            }
        }
    }

}
