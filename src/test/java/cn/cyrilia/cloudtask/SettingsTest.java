/*
 * Drives the real main screen and Settings under Robolectric by clicking views by id. Each step
 * reads the intent the previous activity recorded on its shadow and builds the next activity from
 * it, so the test chains the screens, not a running system. Night mode is checked in three places
 * that must agree: the theme attribute, the Settings fragment's background and the "night_mode"
 * flag. getNextStartedActivity takes the intent off the queue, so openSettings and backToMain run
 * in user order, once per started screen.
 */
package cn.cyrilia.cloudtask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.cyrilia.cloudtask.module.aboutUs.LicenseActivity;
import cn.cyrilia.cloudtask.module.aboutUs.LicenseContentActivity;
import cn.cyrilia.cloudtask.module.main.MainActivity;
import cn.cyrilia.cloudtask.module.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Night mode from Settings and the licences, from the main screen's overflow menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    /**
     * Exact ARGB ints are compared, so a change of this theme colour must be made here too.
     */
    private static final int DAY_WHITE = 0xffffffff;
    private static final int NIGHT_WHITE = 0xff37474f;

    /** The night-mode row switches Settings to night and stores it; back restarts the main screen at night. */
    @Test
    public void nightModeSwitchRestartsMainScreenAtNight() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric starts each test with empty preferences, so the first launch is in day mode.
        assertEquals(DAY_WHITE, themeWhite(main));
        SettingsActivity settings = openSettings(main);
        assertFalse(nightSwitch(settings).isChecked());

        switchNightMode(settings);
        // With default false the assertion only holds if the switch wrote true.
        assertTrue(prefs().getBoolean("night_mode", false));
        assertTrue(nightSwitch(settings).isChecked());
        assertEquals(NIGHT_WHITE, settingsBackground(settings));
        // After the rebuild and fade the root must hold exactly one child, so nothing the switch
        // added is left on top.
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.settings_root_fl)).getChildCount());

        assertEquals(NIGHT_WHITE, themeWhite(backToMain(settings)));
    }

    /**
     * Night-mode rules: a cold start applies the stored night mode; back without a switch only closes Settings and the
     * menu opens again; switching from night goes back to day and the restarted main screen is day.
     */
    @Test
    public void storedNightIsAppliedAndSwitchingReturnsToDay() throws Exception {
        // commit() writes before it returns, so the flag is stored before MainActivity reads it
        // during setup.
        prefs().edit().putBoolean("night_mode", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(NIGHT_WHITE, themeWhite(main));

        SettingsActivity settings = openSettings(main);
        assertTrue(nightSwitch(settings).isChecked());
        assertEquals(NIGHT_WHITE, settingsBackground(settings));
        // Back without a switch: Settings finishes and, unlike backToMain, starts nothing, so the
        // next started activity is null.
        settings.findViewById(R.id.settings_back_ll).performClick();
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings = openSettings(main);
        switchNightMode(settings);
        // Default true here, so this passes only if false was written, not if the key is missing.
        assertFalse(prefs().getBoolean("night_mode", true));
        assertFalse(nightSwitch(settings).isChecked());
        assertEquals(DAY_WHITE, settingsBackground(settings));
        assertEquals(DAY_WHITE, themeWhite(backToMain(settings)));
    }

    /** Licences: Settings -> licence list -> each row shows its licence text from the assets. */
    @Test
    public void licenceRowsShowTheirAssetText() throws Exception {
        SettingsActivity settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        settings.findViewById(R.id.settings_license_rl).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), intent.getComponent().getClassName());
        LicenseActivity licences = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
        ListView list = (ListView) licences.findViewById(R.id.license_list_view);
        // ListView only makes views for rows it lays out, so this waits until every row has a
        // child; it relies on the 640dp-high screen from @Config fitting all rows.
        AppHarness.idleUntil(() -> list.getChildCount() == list.getCount(), 2000);
        assertEquals(8, list.getChildCount());

        String picasso = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's text is both the expected toolbar title and the asset file stem, e.g.
            // Picasso -> src/main/assets/Picasso.txt.
            String name = ((TextView) list.getChildAt(i)).getText().toString();
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            LicenseContentActivity content = Robolectric.buildActivity(LicenseContentActivity.class,
                    shadowOf(licences).getNextStartedActivity()).setup().get();
            String text = ((TextView) content.findViewById(R.id.license_content_textview)).getText().toString();
            assertEquals(name, ((TextView) content.findViewById(R.id.common_toolbar_title_tv)).getText().toString());
            // The path is relative to the working directory, so the test must run from the module
            // folder that holds src/main/assets.
            assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets", name + ".txt")),
                    StandardCharsets.UTF_8), text);
            picasso = name.equals("Picasso") ? text : picasso;
        }
        // Comparing with the same file would pass for any content, so one licence is also checked
        // against known text.
        assertTrue(picasso.startsWith("Copyright 2013 Square, Inc."));
    }

    /** Overflow button -> popup -> Settings entry; the popup closes and Settings is built from the started intent. */
    private static SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.fragment_content_toolbar_action_overflow_rl).performClick();
        // The shadow application keeps the popup shown last, which is the overflow menu the click
        // opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.popup_overflow_settings_ll).performClick();
        assertFalse(menu.isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Back after a switch: Settings closes and starts the main screen in a cleared task, which is then built. */
    private static MainActivity backToMain(SettingsActivity settings) {
        settings.findViewById(R.id.settings_back_ll).performClick();
        assertTrue(settings.isFinishing());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking allows other flags but needs both: with only FLAG_ACTIVITY_NEW_TASK set, the
        // masked value is NEW_TASK alone and differs from flags.
        assertEquals(flags, intent.getFlags() & flags);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Taps the night-mode row and lets the 200 ms rebuild and the 500 ms fade run. */
    private static void switchNightMode(SettingsActivity settings) {
        settings.findViewById(R.id.settings_night_mode_rl).performClick();
        // 1000 ms covers the 200 ms rebuild plus the 500 ms fade, 700 ms, with room to spare.
        AppHarness.idle(1000);
    }

    private static SwitchCompat nightSwitch(Activity settings) {
        return (SwitchCompat) settings.findViewById(R.id.settings_night_mode_switch);
    }

    private static int settingsBackground(SettingsActivity settings) {
        // The fragment is found by its tag, and its view background must be a ColorDrawable,
        // otherwise the cast throws.
        return ((ColorDrawable) settings.getFragmentManager().findFragmentByTag(SettingsActivity.SETTINGS_FRAGMENT)
                .getView().getBackground()).getColor();
    }

    private static int themeWhite(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows a colour reference to its value, so data holds the ARGB int
        // compared with the constants.
        activity.getTheme().resolveAttribute(R.attr.Lydia_default_bg_color_white, value, true);
        return value.data;
    }

    private static SharedPreferences prefs() {
        // The preference file the tests read and seed; night mode sits under the key "night_mode".
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
    }
}
