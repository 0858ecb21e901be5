/*
 * Hosts the preference list and a preview of the clock widget that mirrors the stored settings.
 * onResume registers preferenceChangeListener on the named preference file, pushes every setting
 * into the preview by calling applyPreferences in READ_MODE, listens for minute ticks and shows a
 * warning when exact alarms are not allowed. onPause removes both registrations and redraws each
 * placed AppWidget so home-screen clocks pick up the changes. Given any other key,
 * applyPreferences updates only the views tied to that key. The nested fragment builds the
 * preference tree and attaches the license click handler.
 */
package jp.elmerel.nasu.myclockwidget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import prefs.PrefsNames;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause; applyPreferences
     * also detaches it briefly while it rewrites the legacy color key.
     */
    public PreferenceChangeListener preferenceChangeListener;
    public FrameLayout adContainer;
    public static final int DEFAULT_STATE = 0;
    /**
     * Built with this activity; registered in onResume and unregistered in onPause, so it only
     * receives ticks while the screen is in the foreground.
     */
    public final TimeTickReceiver timeTickReceiver = new TimeTickReceiver(this);

    //設定に従いプレビュー画面を見た目を変える
    public final void applyPreferences(SharedPreferences sharedPreferences, String key, String key_mode) {
        // Each block below runs when key names its preference or when key_mode is "READ_MODE";
        // onResume passes key "nothing", which matches no block, so there READ_MODE alone makes
        // every block run. Views are looked up again on every call.
        LinearLayout preview_clock_area = findViewById(R.id.preview_clock_area);

        LinearLayout clock_first_line = findViewById(R.id.clock_first_line);
        LinearLayout clock_second_line = findViewById(R.id.clock_second_line);
        LinearLayout clock_third_line = findViewById(R.id.clock_third_line);
        // Both the first and third lines hold a view with id R.id.date, so each is looked up
        // inside its own line to tell them apart.
        TextView date1 = clock_first_line.findViewById(R.id.date);
        TextView date2 = clock_third_line.findViewById(R.id.date);
        TextClock textClock = findViewById(R.id.time_of_day);
        TextView amPm = findViewById(R.id.am_pm);
        TextView gozenGogo = findViewById(R.id.gozen_gogo);

        // Any stored value other than the three known ones leaves the lines with NO_GRAVITY.
        if (key.equals("clockPosition") || key_mode.equals("READ_MODE")) {
            String alignmentValue = sharedPreferences.getString("clockPosition", "align_center");
            int gravity_button;
            switch (alignmentValue) {
                case "align_left":
                    gravity_button = Gravity.START;
                    break;
                case "align_right":
                    gravity_button = Gravity.END;
                    break;
                case "align_center":
                    gravity_button = Gravity.CENTER_HORIZONTAL;
                    break;
                default:
                    gravity_button = Gravity.NO_GRAVITY;
                    break;
            }
            clock_first_line.setGravity(gravity_button);
            clock_second_line.setGravity(gravity_button);
            clock_third_line.setGravity(gravity_button);
        }

        if (key.equals("dateFormat") || key_mode.equals("READ_MODE")) {
            // 設定からフォーマットを取得
            String formatValue = sharedPreferences.getString("dateFormat", "ja_yyyy/MM/dd(E)");
            // The stored value is a two-letter language code, one separator character, then the
            // pattern: "ja_yyyy/MM/dd(E)" gives language "ja" and pattern "yyyy/MM/dd(E)". The
            // value must be at least three characters long for these substrings.
            String language = formatValue.substring(0, 2);
            String dateFormat = formatValue.substring(3);

            // 取得したフォーマットで日付文字列を生成
            Locale locale = new Locale(language);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, locale);
            // The date text is a snapshot taken at this call and stays as set until
            // applyPreferences runs again for this block.
            String dateText = simpleDateFormat.format(Calendar.getInstance().getTime());

            // 日付をテキストにセット
            date1.setText(dateText);
            date2.setText(dateText);
        }

        if (key.equals("timeFormat") || key_mode.equals("READ_MODE")) {
            String formatValue = sharedPreferences.getString("timeFormat", "H:mm");
            // Each case fills only the pattern it targets and leaves the other null; which of the
            // two TextClock uses depends on its 24-hour mode.
            String format24h = null;
            String format12h = null;
            String amPmString = "";
            String gozenGogoString = "";
            int amVisibility = View.GONE;
            int gozenGogoVisibility = View.GONE;
            switch (formatValue) {
                case "H:mm":
                    format24h = "H:mm";
                    break;
                case "HH:mm":
                    format24h = "HH:mm";
                    break;
                case "aK:mm":
                    // The Japanese AM/PM marker is shown in its own view before the time, and K:mm
                    // counts hours 0 to 11; like the date, the marker text is fixed at the moment
                    // of this call.
                    gozenGogoString = new SimpleDateFormat("a", Locale.JAPANESE).format(Calendar.getInstance().getTime());
                    format12h = "K:mm";
                    gozenGogoVisibility = View.VISIBLE;
                    break;
                case "K:mm a":
                    // Same as the Japanese case, but the English marker goes in the am_pm view
                    // after the time.
                    amPmString = new SimpleDateFormat("a", Locale.ENGLISH).format(Calendar.getInstance().getTime());
                    format12h = "K:mm";
                    amVisibility = View.VISIBLE;
                    break;
                // An unknown stored value falls back to the "H:mm" layout with both markers
                // hidden.
                default:
                    format24h = "H:mm";
                    break;
            }
            textClock.setFormat24Hour(format24h);
            textClock.setFormat12Hour(format12h);
            gozenGogo.setText(gozenGogoString);
            amPm.setText(amPmString);
            gozenGogo.setVisibility(gozenGogoVisibility);
            amPm.setVisibility(amVisibility);
        }

        if (key.equals("textColorV2") || key_mode.equals("READ_MODE")) {
            //テキストの色
            int textColor = sharedPreferences.getInt("textColorV2", Color.BLACK);
            date1.setTextColor(textColor);
            date2.setTextColor(textColor);
            textClock.setTextColor(textColor);
            amPm.setTextColor(textColor);
            gozenGogo.setTextColor(textColor);

            // 過去のバージョンのデータを破棄
            String textColorName = sharedPreferences.getString("textColor", "black");
            if (textColorName.equals("nothing")){

            }
            else {
                // The listener is removed around this write so it is not told about this internal
                // change, then registered again.
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("textColor", "nothing");
                editor.apply();
                sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
            }
        }

        if (key.equals("backgroundColor") || key_mode.equals("READ_MODE")) {
            //背景色
            int backgroundColor = sharedPreferences.getInt("backgroundColor", 0x00FFFFFF);
            preview_clock_area.setBackgroundColor(backgroundColor);
        }

        // Base date size in dp: "small" gives 33 × 0.6 = 19.8 dp, "medium" 33 × 0.8 = 26.4 dp, and
        // "large" or any unknown value keeps 33 dp.
        float dateSize_fl = 33f;  // 初期値
        if (key.equals("dateSize") || key_mode.equals("READ_MODE")) {
            //日付の大きさ
            String dateSize = sharedPreferences.getString("dateSize", "large");
            switch (dateSize) {
                case "small":
                    dateSize_fl = dateSize_fl * 0.6f;
                    break;
                case "medium":
                    dateSize_fl = dateSize_fl * 0.8f;
                    break;
                case "large":
                    break;
            }
            date1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateSize_fl);
            date2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateSize_fl);
        }

        if (key.equals("timeSize") || key_mode.equals("READ_MODE")) {
            //時刻の大きさ
            float timeSize_fl = 1.0f;
            String timeSize = sharedPreferences.getString("timeSize", "large");
            switch (timeSize) {
                case "small":
                    timeSize_fl = 0.6f;
                    break;
                case "medium":
                    timeSize_fl = 0.8f;
                    break;
                case "large":
                    break;
            }
            textClock.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 78 * timeSize_fl);
            amPm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 39 * timeSize_fl);
            gozenGogo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35 * timeSize_fl);
        }

        if (key.equals("clockLayout") || key_mode.equals("READ_MODE")) {
            // 時計の表示レイアウト
            String clockLayout = sharedPreferences.getString("clockLayout", "type_one");
            // "type_one" or any unknown value shows the first line and hides the third; "type_two"
            // does the reverse. The second line is not touched here.
            switch (clockLayout) {
                case "type_one":
                default:
                    clock_first_line.setVisibility(View.VISIBLE);
                    clock_third_line.setVisibility(View.GONE);
                    break;
                case "type_two":
                    clock_first_line.setVisibility(View.GONE);
                    clock_third_line.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // This block runs after the color and size blocks, so any text color or size the chosen
        // style defines would override the values set above.
        if (key.equals("textShadow") || key_mode.equals("READ_MODE")) {
            // 文字影
            String textShadow = sharedPreferences.getString("textShadow", "shadow_none");
            int style;
            switch (textShadow) {
                case "shadow_black":
                    style = R.style.TextShadowBlack;
                    break;
                case "shadow_white":
                    style = R.style.TextShadowWhite;
                    break;
                case "shadow_none":
                default:
                    style = R.style.TextShadowNone;
                    break;
            }
            date1.setTextAppearance(style);
            date2.setTextAppearance(style);
            textClock.setTextAppearance(style);
            amPm.setTextAppearance(style);
            gozenGogo.setTextAppearance(style);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The splash screen must be installed before super.onCreate for the library to take over
        // the launch theme.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        String activityTitle = getString(R.string.title_activity_settings);
        this.setTitle(activityTitle);

        // On recreation the FragmentManager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.settings, new SettingsFragment(), null);
            fragmentTransaction.commit();
        }

        // プリファレンスの変更時に各種別に応じた処理をさせる
        preferenceChangeListener = new PreferenceChangeListener(this);

        // ad view
        adContainer = findViewById(R.id.ad_view_container);

        // 500ms待ってから広告を表示
        adContainer.postDelayed(new ShowAdRunnable(this), 500);

    }

    @Override
    public void onPause() {
        super.onPause();

        //Widgetを更新
        Context context = getApplicationContext();
        // Settings changed on this screen reach home-screen widgets only through this loop, which
        // runs each time the activity leaves the foreground.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName clockWidget = new ComponentName(context, AppWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(clockWidget);
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            for (int widgetId : appWidgetIds) {
                AppWidget.updateWidget(context, appWidgetManager, widgetId);
            }
        }

        // 不要になった Listener を削除
        SharedPreferences sharedPreferences = getSharedPreferences(PrefsNames.getDefaultName(this), Context.MODE_PRIVATE);
        // Mirrors the registration in onResume so the listener stays registered only while the
        // activity is in the foreground.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

        //TIME_TICKインテントを受け取るためのレシーバ登録解除
        unregisterReceiver(timeTickReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();

        //レシーバの登録
        SharedPreferences sharedPreferences = getSharedPreferences(PrefsNames.getDefaultName(this), Context.MODE_PRIVATE);
        // The listener is registered before the full apply, so changes made from here on are
        // delivered to it.
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        // key に "nothing" を指定し、key_mode の READ_MODE で全ての Preferences を適用する
        applyPreferences(sharedPreferences, "nothing", "READ_MODE");

        //TIME_TICKインテントを受け取るためのレシーバ登録
        IntentFilter intentFilter = new IntentFilter("android.intent.action.TIME_TICK");
        // TIME_TICK arrives once a minute and is only delivered to receivers registered in code,
        // which is why it is registered here rather than in the manifest.
        registerReceiver(timeTickReceiver, intentFilter);

        //Android 12(API level 31)以上のときアラーム権限の有無をチェック
        Context context = getApplicationContext();
        LinearLayout permission_warning = findViewById(R.id.permission_warning);
        // canScheduleExactAlarms exists only from API 31; older versions need no check, so the
        // warning stays hidden there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager.canScheduleExactAlarms()) {
                permission_warning.setVisibility(View.GONE);
            } else {
                permission_warning.setVisibility(View.VISIBLE);
                // The click listener is set only when the warning is visible.
                permission_warning.setOnClickListener(new PermissionWarningClickListener(this));
            }
        } else {
            permission_warning.setVisibility(View.GONE);
        }
    }

    /**
     * Static so the system can recreate the fragment through its no-argument constructor.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * Created along with the fragment, before it is attached; the listener reads the
         * fragment's context only when a click happens.
         */
        public final LicenseClickListener licenseClickListener = new LicenseClickListener(this);

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String preferenceId) {
            PreferenceManager prefs = getPreferenceManager();
            if (prefs == null) {
                // The preference manager is only available once the base onCreate has run.
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            Context context = requireContext();
            int resId = jp.elmerel.nasu.myclockwidget.R.xml.root_preferences;
            PreferenceGroup root = prefs.inflateFromResource(context, resId, null);
            Preference screen = root;
            if (preferenceId != null) {
                Preference preference = root.findPreference(preferenceId);
                if (!(preference instanceof PreferenceScreen)) {
                    // A key that is missing or that names a non-screen preference is rejected
                    // here, before the cast below.
                    throw new IllegalArgumentException("Preference object with key " + preferenceId + " is not a PreferenceScreen");
                }
                screen = preference;
            }
            PreferenceScreen preferenceGroup = (PreferenceScreen) screen;
            setPreferenceScreen(preferenceGroup);
            PreferenceGroup preferenceGroup2 = getPreferenceScreen();
            Preference preference2;
            if (preferenceGroup2 != null) {
                preference2 = preferenceGroup2.findPreference("license");
            } else {
                preference2 = null;
            }

            // If the tree has no "license" preference, no click handler is attached.
            if (preference2 != null) {
                preference2.setOnPreferenceClickListener(licenseClickListener);
            }
        }
    }

}
