/*
 * Sends phone-state broadcasts through Robolectric and checks the ringer mode and ring volume the
 * app leaves for each blocking mode. setUp builds a known state: the copied mydata with LISTED in
 * both the exception and the blocked table, a normal ringer at ring volume 1, a saved let-through
 * volume of 5, and a contacts provider that knows only LISTED. Each test sets one mode, rings a
 * number with ring, checks the ringer with assertRinger, and usually ends the call with endCall.
 * endCall expects the service to be stopped and the ringer back at normal, volume 1.
 */
package torrotra.selectivesilence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * LISTED is in both tables and in the contacts, and OTHER is in none, so the two calls in
     * callsUnder take opposite branches of every mode.
     */
    static final String LISTED = "5551", OTHER = "5559";

    /** The phone's contacts, which Robolectric lacks: it knows LISTED alone, stored in another format. */
    public static class Contacts extends ContentProvider {
        static final String STORED = "555-1";
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The projection argument is ignored, so the cursor has only the NUMBER column
            // whatever the caller asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.NUMBER});
            // the lookup matches numbers loosely; a selection further filters the stored number
            if (PhoneNumberUtils.compare(STORED, uri.getLastPathSegment()) && (selection == null || STORED.equals(args[0]))) cursor.addRow(new Object[]{STORED});
            return cursor;
        }
        /**
         * Only queries are served; insert, delete and update change nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    Application app;
    AudioManager audio;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup().pause();  // copies mydata, then leaves the screen
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A starting volume of 1 differs from the saved 5, so a test can tell a restored ringer
        // from a let-through call.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        // The provider is registered under ContactsContract.AUTHORITY, so contacts lookups during
        // a test reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // This runs after MainActivity has copied mydata, so the two INSERTs reach tables that
        // already exist.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getFilesDir(), "mydata").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO exception_numbers_list (exception_numbers) VALUES (?)", new Object[]{LISTED});
        db.execSQL("INSERT INTO blocked_numbers_list (blocked_numbers) VALUES (?)", new Object[]{LISTED});
        db.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.new_ringer_volume_pref_key), 5).commit();
    }

    static void phoneState(Context context, String state, String number) {
        Intent intent = new Intent("android.intent.action.PHONE_STATE");
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendBroadcast(intent);
        // Idling runs the queued receivers before returning, so the caller's asserts see their
        // effects.
        ShadowLooper.idleMainLooper();
    }

    void mode(int key) {
        // Only this key is set to true; keys set earlier are not cleared.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), true).commit();
    }

    /** Rings the number and returns the service the receiver started, already running its intent. */
    ServiceController<Mange_incoming_calls_service> ring(String number) {
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, number);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Mange_incoming_calls_service.class.getName(), started.getComponent().getClassName());
        // The service is created with exactly the intent the receiver started and is given startId
        // 1. The controller is returned so endCall can destroy it.
        return Robolectric.buildService(Mange_incoming_calls_service.class, started).create().startCommand(0, 1);
    }

    void assertRinger(int mode, int volume) {
        assertEquals(mode, audio.getRingerMode());
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    void endCall(ServiceController<Mange_incoming_calls_service> service) {
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        // The stop request is only checked here. service.destroy() then runs the service's
        // teardown before the ringer is expected back at normal, volume 1.
        assertEquals(Mange_incoming_calls_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertRinger(AudioManager.RINGER_MODE_NORMAL, 1);
    }

    @Test
    public void blockAllSilencesEveryCallAndTheEndRestores() {
        mode(R.string.block_all_calls_pref_key);
        ServiceController<Mange_incoming_calls_service> service = ring(LISTED);
        assertRinger(AudioManager.RINGER_MODE_SILENT, 1);
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, LISTED);  // a repeated ringing keeps the first values
        // The second start gets startId 2. endCall still expects normal at volume 1; if the second
        // ring had saved the silenced state, the restore would give silent instead.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        endCall(service);
    }

    /** Under the mode, rings LISTED, ends that call, then rings OTHER. */
    void callsUnder(int key, int listedMode, int listedVolume, int otherMode, int otherVolume) {
        // Trace for block all except: LISTED rings at normal volume 5, and after endCall OTHER is
        // silenced while the volume stays 1.
        mode(key);
        ServiceController<Mange_incoming_calls_service> service = ring(LISTED);
        assertRinger(listedMode, listedVolume);
        endCall(service);
        // OTHER's call is not ended, so the test finishes with the ringer as that call left it.
        ring(OTHER);
        assertRinger(otherMode, otherVolume);
    }

    @Test
    public void blockAllExceptLetsTheExceptionNumbersRing() {
        callsUnder(R.string.block_all_except_pref_key, AudioManager.RINGER_MODE_NORMAL, 5, AudioManager.RINGER_MODE_SILENT, 1);
    }

    @Test
    public void blockUnknownLetsTheContactsRing() {
        // LISTED counts as known because the lookup of "5551" matches the contact's "555-1".
        callsUnder(R.string.block_unkown_calls_pref_key, AudioManager.RINGER_MODE_NORMAL, 5, AudioManager.RINGER_MODE_SILENT, 1);
    }

    @Test
    public void blockCertainSilencesTheBlockedNumbers() {
        callsUnder(R.string.block_certain_calls_pref_key, AudioManager.RINGER_MODE_SILENT, 1, AudioManager.RINGER_MODE_NORMAL, 5);
    }

    @Test
    public void noModeOrNoNumberLeavesTheRingerAlone() {
        // The first ringing comes with no mode set, and the second comes under a mode but with a
        // null number. The test expects neither to start the service, so the queue is empty and
        // the ringer stays normal at volume 1.
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, LISTED);
        mode(R.string.block_all_calls_pref_key);
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertRinger(AudioManager.RINGER_MODE_NORMAL, 1);
    }
}
