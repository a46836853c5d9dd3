/*
 * Checks that the Settings controls change what happens on a ringing call.
 * checkModeThenOpenSettings checks a mode on the main screen, opens Settings with the intent from
 * the main menu and pauses the main screen. Each test then changes one control and broadcasts a
 * ringing call.
 */
package torrotra.selectivesilence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Checks the mode on the main screen, then opens Settings from its menu, which pauses the main screen. */
    static Settings checkModeThenOpenSettings(int mode) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.mode(main.get(), mode).setChecked(true);
        shadowOf(main.get()).clickMenuItem(R.id.settings_tem1);
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused before Settings is built, as it would be when switching
        // screens.
        main.pause();
        return Robolectric.buildActivity(Settings.class, settings).setup().get();
    }

    @Test
    public void vibrationMakesAQuietedCallVibrate() {
        Settings settings = checkModeThenOpenSettings(0);
        AudioManager audio = (AudioManager) settings.getSystemService(Context.AUDIO_SERVICE);
        settings.findViewById(R.id.vibration_check_box).performClick();

        // Mode 0 is block all, and the click has turned the unchecked vibration box on. The
        // ringing call is expected to vibrate instead of going silent.
        IncomingCallTest.phoneState(settings, TelephonyManager.EXTRA_STATE_RINGING, "5551");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void theRingVolumeIsTheOneALetThroughCallRingsAt() {
        // Under mode 3, block certain, the test expects "5551" to ring at the saved volume.
        Settings settings = checkModeThenOpenSettings(3);
        AudioManager audio = (AudioManager) settings.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) settings.findViewById(R.id.ringer_volume_seek_bar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), volume.getMax());
        // With a ring maximum of 7, for example, both the default progress and the volume a call
        // gets would be 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, volume.getProgress());
        // The listener saves 2 at once, and the later call is expected to ring at volume 2.
        volume.setProgress(2);

        IncomingCallTest.phoneState(settings, TelephonyManager.EXTRA_STATE_RINGING, "5551");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
    }
}
