/*
 * Hosts the main settings screen, where four checkbox preferences each select one way of handling
 * incoming calls, and keeps at most one of them turned on at a time. On first launch it copies a
 * bundled database from assets into the internal file "mydata", which the call receiver later
 * reads for its number lists. A shared-preference listener, registered only between onResume and
 * onPause, clears the other modes whenever one is switched on. The action-bar menu opens the
 * number list screens and the settings screen. An interstitial ad is loaded in onCreate and shown
 * at most once per activity instance, once it has loaded.
 */
package torrotra.selectivesilence;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*this main screen which every its setting is a particulars block mode option.
 * the user select one mode to be active to block the calls according to it
 */
public class MainActivity extends SherlockPreferenceActivity {

    /**
     * These key strings are read once in onCreate and compared against the changed key inside the
     * listener to tell which mode the user switched on.
     */
    String block_all_keyString;
    String block_unknown_keyString;
    String block_all_except_keyString;
    String block_cetain_numbers_keyString;
    /**
     * The checkboxes are unticked directly so the screen shows the same state that the editor
     * writes.
     */
    CheckBoxPreference block_all_BoxPreference;
    CheckBoxPreference block_unknown_BoxPreference;
    CheckBoxPreference block_all_except_BoxPreference;
    CheckBoxPreference block_certain_numbers_BoxPreference;
    SharedPreferences mysharedPreferences;
    SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
    private InterstitialAd interstitial;
    /**
     * It is set to true only after a successful show and never reset here, so every later trigger
     * skips the ad.
     */
    volatile boolean is_interstitial_displayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findPreference calls below, which return the checkboxes
        // inflated from this resource.
        addPreferencesFromResource(R.xml.main_activity);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(getResources().getString(R.string.select_one_from_list));

        // google ads 
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest2 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest2);

        //here the app try to navigate the sql database to be used in later program
        File appFile = getFilesDir();
        // The name "mydata" must match the file the receiver opens. The copy happens only when the
        // file is missing, so numbers saved on earlier runs are kept.
        File databaseFile = new File(appFile, "mydata");
        if (!databaseFile.exists()){  //if file is not created in phone then it creates a copy from the default  one in asset .

            // copy database file from assets to internal file directory
            try {
                InputStream inputStream = getAssets().open("selective_silent");
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                FileOutputStream fileOutputStream = new FileOutputStream(databaseFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                // Copies one byte at a time until read returns -1 at the end of the asset; the
                // buffered streams keep this from costing a system call per byte.
                int x = bufferedInputStream.read();
                while (x != -1) {
                    bufferedOutputStream.write(x);
                    x = bufferedInputStream.read();
                }
                // The output is flushed before closing so the last buffered bytes reach the file;
                // on an IOException the trace is printed and start-up continues.
                bufferedOutputStream.flush();
                bufferedInputStream.close();
                bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        //here -key is mean that this string is just name of some key which will be used to get the value of this key
        block_all_keyString = getResources().getString(R.string.block_all_calls_pref_key);       
        block_unknown_keyString = getResources().getString(R.string.block_unkown_calls_pref_key); 
        block_all_except_keyString = getResources().getString(R.string.block_all_except_pref_key); 
        block_cetain_numbers_keyString = getResources().getString(R.string.block_certain_calls_pref_key);

        block_all_BoxPreference = (CheckBoxPreference)findPreference(block_all_keyString);  
        block_unknown_BoxPreference = (CheckBoxPreference)findPreference(block_unknown_keyString);
        block_all_except_BoxPreference = (CheckBoxPreference)findPreference(block_all_except_keyString);
        block_certain_numbers_BoxPreference = (CheckBoxPreference)findPreference(block_cetain_numbers_keyString);


        mysharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Example: ticking "block unknown" fires with that key set to true, so the other three
        // keys are written as false and their boxes unticked in one commit. Unticking a box fires
        // with false and skips the reset, which leaves no mode active.
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                    // A missing key also reads as false here, so it never triggers the reset.
                    boolean changed_key = sharedPreferences.getBoolean(key, false);
                    if (changed_key) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        //add  if() for each mode to not reset it again
                        if (!key.equals(block_all_keyString)){
                            editor.putBoolean(block_all_keyString, false);
                            block_all_BoxPreference.setChecked(false);
                        }
                        if (!key.equals(block_unknown_keyString)){
                            editor.putBoolean(block_unknown_keyString, false);
                            block_unknown_BoxPreference.setChecked(false);
                        }
                        if (!key.equals(block_all_except_keyString)){
                            editor.putBoolean(block_all_except_keyString, false);
                            block_all_except_BoxPreference.setChecked(false);
                        }
                        if (!key.equals(block_cetain_numbers_keyString)){
                            editor.putBoolean(block_cetain_numbers_keyString, false);
                            block_certain_numbers_BoxPreference.setChecked(false);
                        }

                        editor.commit();
                    }

                // The listener can be triggered by any preference change, so the ad attempt goes
                // through runOnUiThread, which is where it has to be shown.
                if (!is_interstitial_displayed){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            displayInterstitial();
                        }
                    });
                }
            }
        };

    }


    @Override
    protected void onResume(){
        super.onResume();
        // The listener is live only while this screen is in front, so changes made in other
        // screens do not trigger the reset or the ad.
        mysharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the listener is never
        // added twice.
        mysharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }


    // Showing the action bar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //on selecting menu items
    // Menu item click callbacks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two list items and the settings item each start their screen and then try the
        // interstitial; help only shows a dialog with a single button and no ad.
        switch (item.getItemId()) {
            case R.id.show_exception_numbers:
                Intent number_exceptionIntent = new Intent(MainActivity.this,Show_white_list_numbers.class);
                startActivity(number_exceptionIntent);
                if (!is_interstitial_displayed){
                    displayInterstitial();
                }
                break;

            case R.id.show_blocked_numbers:
                Intent blocked_numbersIntent = new Intent(MainActivity.this,Show_black_list_number_activity.class);
                startActivity(blocked_numbersIntent);
                if (!is_interstitial_displayed){
                    displayInterstitial();
                }
                break;
            case R.id.settings_tem1: //settings
                Intent settings_Intent = new Intent(MainActivity.this,Settings.class);
                startActivity(settings_Intent);
                if (!is_interstitial_displayed){
                    displayInterstitial();
                }
                break;
            case R.id.help_item1: //help
                AlertDialog.Builder helpBuilder = new AlertDialog.Builder(MainActivity.this);
                helpBuilder.setIcon(R.drawable.ic_action_help);
                helpBuilder.setTitle(R.string.Help);
                helpBuilder.setNeutralButton(R.string.ok, null);
                helpBuilder.setMessage(R.string.help_massage);
                helpBuilder.show();
                break;

            default:
                break;
        }
        // Every branch breaks out to this line, so the superclass result is always returned.
        return super.onOptionsItemSelected(item);
    }

    public void displayInterstitial(){
        // When the ad has not loaded yet nothing is shown and the flag stays false, so the next
        // preference change or menu selection tries again.
        if(interstitial.isLoaded()){
            interstitial.show();
            is_interstitial_displayed = true;
        }
    }
}
