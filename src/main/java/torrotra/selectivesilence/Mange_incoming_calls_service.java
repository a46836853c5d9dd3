package torrotra.selectivesilence;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

/*
 * this service keeps the original ringer mode and volume while a call is being managed,
 * and restores them when it is stopped, which happens when the phone state gets into idle which mean the calls is ends 
*/


public class Mange_incoming_calls_service extends Service {

    // save the original value of voulem and ringeing to put it back its original state after ending the call state.
    AudioManager audioManager;
    int orginal_ringer_mode;
    int original_ringer_volume;
    /**
     * This guard keeps the values from the first start during a call. Later startService calls,
     * such as a repeated ringing broadcast, would otherwise store the already changed mode.
     */
    boolean original_values_is_saved = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;  // no need for implemntation
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

            if (!original_values_is_saved){ //only save on call  not each time on calling startservice method (most unneeded work)


                // If an extra is missing, the defaults are normal mode and the maximum ring
                // volume.
                orginal_ringer_mode = intent.getIntExtra("orginal_ringer_mode", AudioManager.RINGER_MODE_NORMAL);
                original_ringer_volume = intent.getIntExtra("volume", audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));

                original_values_is_saved = true;
            }
        //the service is not restarted by the system if it gets killed
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // A service stopped before any start saved values restores nothing.
        if (original_values_is_saved){
            //on service distroed which mesn that the phone is idle again ,so restore ringer mode and volume to  its original state 
            audioManager.setStreamVolume(AudioManager.STREAM_RING, original_ringer_volume, AudioManager.FLAG_ALLOW_RINGER_MODES);
            audioManager.setRingerMode(orginal_ringer_mode);

            original_values_is_saved = false;
        }
        super.onDestroy();
    }
}
