package torrotra.selectivesilence;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.io.File;

/*This is the receiver of incoming calls when it receives a call it check against  the user selected setting. according to the user selection it manages the incoming calls.
 * it may silence it or not and according to number it may less or control the voulem of incoming calls also.
 */

public class Incoming_call_recever extends BroadcastReceiver {

    /**
     * Reassigned on every ringing broadcast before it is read, and nothing reads it outside
     * onReceive.
     */
    int orginal_ringer_mode;

    @Override
    public void onReceive(Context context, Intent intent) {
        String incoming_numberString = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);  //gets the number  of incoming call
        String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);       // gets the state of phone ringing ,idle ...

        // Only a ringing state with a visible number is managed. A ringing call with no number
        // falls through to the idle check, fails it, and so changes nothing.
        if (extraState.equals(TelephonyManager.EXTRA_STATE_RINGING) && incoming_numberString!=null){  // if the phone is ringing  and  the number is  accessable  it mange the calss according to user setting  

            SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(context);  // share preference object to get user setting
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);  // audio mangaer object to make the phone silent

            // Mode and volume are read before any branch changes them, so the service is handed
            // the state from before this call and can put it back.
            orginal_ringer_mode = audioManager.getRingerMode();  // gets the main ringer mode  ,silent,notrmal ,vibirte
            int original_ringer_volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);  // gets the volume of streams
            boolean vibrate = myPreferences.getBoolean(context.getResources().getString(R.string.vibration_pref_key), false);  // vibrate key to make  uses vibrate settings 
            // The default is half the ring stream maximum, using integer division: a maximum of 7
            // gives 3.
            int  ringer_volume = myPreferences.getInt(context.getResources().getString(R.string.new_ringer_volume_pref_key), audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)/2);// gets the new_ringer_volume --> which is the new volume of ringing the calls will be set to if the calls were in exception list or certain list.

            //for every if count these are the saved settigns for the particulars block mode to use them to mange calls
        
            if (myPreferences.getBoolean(context.getResources().getString(R.string.block_all_calls_pref_key), false)){ 

                // The modes are tested in this order and the first true one wins. If no mode is
                // set, audio is left alone and no service starts.
                if (vibrate){
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } else {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }

                //start service which restores the original ringer mode and volume once the phone gets idle again
                Intent serviceIntent = new Intent(context, Mange_incoming_calls_service.class); 
                // The same two extras are sent from every branch. The service keeps only the first
                // pair it gets during a call.
                serviceIntent.putExtra("orginal_ringer_mode", orginal_ringer_mode);
                serviceIntent.putExtra("volume", original_ringer_volume);
                context.startService(serviceIntent);

            } else if (myPreferences.getBoolean(context.getResources().getString(R.string.block_all_except_pref_key), false)){ //if the user  selected block all except mode which  mean that the user enters number which are exception which are to be ringing  without silence

                //the try to search for that incoming number in the exception list 
                //if the number is found ->mean is in the eexception list then the ringer shoul be normal and voulme set to new voulem which make it  a little loud
                //else every other number should be silenced  same in blockmall call modes which means same thing happen for it accordingv to vibration settings 

                // open database
                File appFile = context.getFilesDir();
                File databaseFile = new File(appFile, "mydata");
                boolean found_in_exception_list =false;
                SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = sqLiteDatabase.query("exception_numbers_list", null, null, null, null, null, null); // cursor for the exception  unmbers table
                //get index of column 1 which is the numbers 
                int exception_number_column_index = cursor.getColumnIndex("exception_numbers");
                //loops throwgh cursor 
                while(cursor.moveToNext()){ 
                    String exception_number = cursor.getString(exception_number_column_index); // get ther nubemr of current row 
                    // An exact string comparison, so a stored number written in another format
                    // than the incoming one does not match.
                    if (incoming_numberString.equals(exception_number)) {  //checl if incoming number is equal to that number then stop looping and set found_innception to true ,otherwise cotinue real all the row 
                        found_in_exception_list = true;
                        break;
                    }
                }
                if (found_in_exception_list){ //make both ringer voulme and ringer mdoe nornal for phone to be able to ring it loud 
                    //if the voulme is muted this will be the solution 
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, ringer_volume, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    audioManager.setStreamMute(AudioManager.STREAM_RING, false);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL) ;
                } else if (!found_in_exception_list){  //if it is not in the exception number that mean there should be silenced
                    if (vibrate){
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } else {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }
                cursor.close();
                sqLiteDatabase.close();
                //start the manage calls service to ensuree the original volume value is resotred on ending of call
                Intent serviceIntent = new Intent(context, Mange_incoming_calls_service.class);
                serviceIntent.putExtra("orginal_ringer_mode", orginal_ringer_mode);
                serviceIntent.putExtra("volume", original_ringer_volume);
                context.startService(serviceIntent);

                //on the other hand we of user choice to block unknown numbers ,which we use the content resolver to perfrom query in contact if the number is already there or not
            } else if (myPreferences.getBoolean(context.getResources().getString(R.string.block_unkown_calls_pref_key), false)){ //performe a querey on content istcance that if brought an empty cursor means no matching found 
                //means unknow number   perform regular s done before 
                ContentResolver contentResolver = context.getContentResolver();
                // Any row in the result counts as a known contact. An empty result means an
                // unknown caller, who is silenced or set to vibrate.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,   //the tool of preforming the querey
                        incoming_numberString);
                Cursor cursor = contentResolver.query(uri, null, null, null, null);

                if (cursor.moveToNext()) { //if number is in contat
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, ringer_volume, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    audioManager.setStreamMute(AudioManager.STREAM_RING, false);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } else {  //if numebr is not in contatc list then is shoudl be silenced

                    if (vibrate){
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } else {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }
                cursor.close();

                Intent serviceIntent = new Intent(context, Mange_incoming_calls_service.class);
                serviceIntent.putExtra("orginal_ringer_mode", orginal_ringer_mode);
                serviceIntent.putExtra("volume", original_ringer_volume);
                context.startService(serviceIntent);

            } else if (myPreferences.getBoolean(context.getResources().getString(R.string.block_certain_calls_pref_key), false)){  //i user selected block certain call ,whic mean that user selected certiain muber that will be silenced and the res will be loud 

                // This is the reverse of the exception list: a match is silenced, and everyone
                // else rings at ringer_volume in normal mode.
                boolean found_in_to_be_silent_numbers = false;
                File appFile = context.getFilesDir();
                File databaseFile = new File(appFile, "mydata");
                SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = sqLiteDatabase.query("blocked_numbers_list", null, null, null, null, null, null);
                int blocked_number_column_index = cursor.getColumnIndex("blocked_numbers");
                while(cursor.moveToNext()){
                    String blocked_number = cursor.getString(blocked_number_column_index);
                    if (incoming_numberString.equals(blocked_number)) {
                        found_in_to_be_silent_numbers = true;
                        // The quiet mode is set at the first match and the loop stops there. If no
                        // row matches, the flag stays false and the block below makes the phone
                        // loud.
                        if (vibrate){
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        } else {
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        }
                        break;
                    }
                }


                if (!found_in_to_be_silent_numbers){ //and if its not in the list of th the blocked numebr then phone should be loud
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, ringer_volume, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    audioManager.setStreamMute(AudioManager.STREAM_RING, false);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                cursor.close();
                sqLiteDatabase.close();
                Intent serviceIntent = new Intent(context, Mange_incoming_calls_service.class);
                serviceIntent.putExtra("orginal_ringer_mode", orginal_ringer_mode);
                serviceIntent.putExtra("volume", original_ringer_volume);
                context.startService(serviceIntent);

            }

        } else  if (extraState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            //here the phone state is idle which mean there is on calll on phone so the service is stopped
            Intent serviceIntent = new Intent(context, Mange_incoming_calls_service.class);
            // Stopping the service runs its onDestroy, which restores the saved mode and volume.
            // Stopping a service that isn't running has no effect.
            context.stopService(serviceIntent);
        }

    }
}
