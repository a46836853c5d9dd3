/*
 * Binds two controls directly to the default shared preferences: a checkbox for the vibration flag
 * and a seek bar for the ringer volume. Each change is written with commit() as it happens, so
 * anything reading the same keys sees it at once. The keys come from string resources and must
 * match the keys used by the reading side. The seek bar's range is the ring stream's maximum, read
 * once from AudioManager in onCreate.
 */
package torrotra.selectivesilence;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockActivity;

/* the settings the receiver reads: vibrate instead of silence, and the ring volume of a call that is let ring */
public class Settings extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        final SharedPreferences mysharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String vibration_keyString = getResources().getString(R.string.vibration_pref_key);
        final String ringer_volume_keyString = getResources().getString(R.string.new_ringer_volume_pref_key);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // This depends on the device. For example, a maximum of 7 gives a default of 7 / 2 = 3 by
        // integer division below.
        int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

        CheckBox vibration_checkBox = (CheckBox) findViewById(R.id.vibration_check_box);
        // An unset flag reads as false, so on first use the box starts unchecked.
        vibration_checkBox.setChecked(mysharedPreferences.getBoolean(vibration_keyString, false));
        vibration_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mysharedPreferences.edit().putBoolean(vibration_keyString, isChecked).commit();
            }
        });

        // the same default as the receiver's: half the ring stream maximum
        SeekBar ringer_volume_seekBar = (SeekBar) findViewById(R.id.ringer_volume_seek_bar);
        // The range is 0 to max_volume, so a saved volume of 0 is possible.
        ringer_volume_seekBar.setMax(max_volume);
        ringer_volume_seekBar.setProgress(mysharedPreferences.getInt(ringer_volume_keyString, max_volume / 2));
        // The listener is attached after setProgress, so loading the saved value does not write it
        // back. After that, every progress change is saved, whether the user or code made it,
        // because fromUser is ignored.
        ringer_volume_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mysharedPreferences.edit().putInt(ringer_volume_keyString, progress).commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
