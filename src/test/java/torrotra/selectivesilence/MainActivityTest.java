/*
 * Checks MainActivity under Robolectric: the first start and database copy, the four mode
 * checkboxes that exclude one another, the help dialog, and the menu items that open other
 * screens. MODE_KEYS fixes the order of the modes, so mode(activity, i) here and the tests in
 * other files can name a mode by index. start builds the activity through to resumed with setup().
 */
package torrotra.selectivesilence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Index 0 is block all, 1 block unknown, 2 block all except and 3 block certain; SettingsTest
     * relies on 0 and 3.
     */
    static final int[] MODE_KEYS = {R.string.block_all_calls_pref_key, R.string.block_unkown_calls_pref_key,
            R.string.block_all_except_pref_key, R.string.block_certain_calls_pref_key};

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static CheckBoxPreference mode(MainActivity activity, int mode) {
        // The preference for each key must be a CheckBoxPreference, or this cast throws.
        return (CheckBoxPreference) activity.findPreference(activity.getString(MODE_KEYS[mode]));
    }

    @Test
    public void firstStartShowsFourUncheckedModesAndCopiesTheDatabaseOnce() throws Exception {
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.select_one_from_list), activity.getSupportActionBar().getSubtitle());
        for (int mode = 0; mode < 4; mode++) {
            assertFalse(mode(activity, mode).isChecked());
        }
        File mydata = new File(activity.getFilesDir(), "mydata");
        try (InputStream asset = activity.getAssets().open("selective_silent")) {
            // The copied file must match the bundled asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(mydata.toPath()));
        }

        // The file is overwritten with three bytes and the screen is started again. Finding the
        // same three bytes afterwards shows the copy is skipped when mydata already exists.
        Files.write(mydata.toPath(), new byte[]{1, 2, 3});
        start();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(mydata.toPath()));
    }

    @Test
    public void checkingAModeUnchecksTheOthersAndUncheckingClearsNothing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        for (int checked = 0; checked < 4; checked++) {
            mode(activity, checked).setChecked(true);
            for (int mode = 0; mode < 4; mode++) {
                // When checked is 2, modes 0, 1 and 3 must read false in both the widgets and the
                // stored preferences.
                assertEquals(mode == checked, mode(activity, mode).isChecked());
                assertEquals(mode == checked, preferences.getBoolean(activity.getString(MODE_KEYS[mode]), false));
            }
        }
        // two modes set while the screen was paused, when the rule does not run; unchecking one leaves the other
        controller.pause();
        preferences.edit().putBoolean(activity.getString(MODE_KEYS[0]), true).putBoolean(activity.getString(MODE_KEYS[1]), true).commit();
        controller.resume();
        // After the resume, unchecking mode 1 must leave mode 0 set, so unchecking clears no other
        // mode.
        preferences.edit().putBoolean(activity.getString(MODE_KEYS[1]), false).commit();
        assertTrue(preferences.getBoolean(activity.getString(MODE_KEYS[0]), false));
    }

    @Test
    public void helpItemShowsTheHelpDialog() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.help_item1);
        // Idling lets the click's work run, so the dialog exists before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.Help), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.help_massage), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void menuItemsStartTheirScreens() {
        MainActivity activity = start();
        int[] items = {R.id.show_exception_numbers, R.id.show_blocked_numbers, R.id.settings_tem1};
        // The arrays run in parallel: the item at index i must open the screen at index i.
        Class<?>[] screens = {Show_white_list_numbers.class, Show_black_list_number_activity.class, Settings.class};
        for (int i = 0; i < 3; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // getNextStartedActivity takes intents off the queue one at a time, so each click is
            // checked against its own intent.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
