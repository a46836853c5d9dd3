/*
 * Uses the two numbers list screens through their text field, add button and list taps. Each check
 * compares what the adapter shows with what the mydata table holds. stored opens the database
 * read-only through a separate handle, so it reads the rows the screen's own handle wrote. Each
 * test starts MainActivity first so mydata exists before a list screen opens it.
 */
package torrotra.selectivesilence;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumbersListTest {

    /**
     * Typing and clicking goes through the screen's own click listener, so trimming and the empty
     * check are tested as the user meets them.
     */
    static void add(Numbers_list_activity activity, String number) {
        ((EditText) activity.findViewById(R.id.number_edit_text)).setText(number);
        activity.findViewById(R.id.add_number_button).performClick();
    }

    static List<String> shown(Numbers_list_activity activity) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            numbers.add((String) activity.getListAdapter().getItem(i));
        }
        return numbers;
    }

    static List<String> stored(File dir, String table, String column) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "mydata").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> numbers = new ArrayList<>();
        // try-with-resources closes the cursor before the database is closed.
        try (Cursor cursor = db.query(table, new String[]{column}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
        }
        db.close();
        return numbers;
    }

    @Test
    public void exceptionNumbersAreAddedListedAndRemoved() {
        MainActivityTest.start();
        Show_white_list_numbers activity = Robolectric.buildActivity(Show_white_list_numbers.class).setup().get();
        add(activity, "5551");
        add(activity, " 5552 ");
        // Trace: "5551" is stored, " 5552 " is stored as "5552", and "  " trims to empty and adds
        // nothing, which leaves two rows.
        add(activity, "  ");
        assertEquals(List.of("5551", "5552"), shown(activity));
        assertEquals(List.of("5551", "5552"), stored(activity.getFilesDir(), "exception_numbers_list", "exception_numbers"));

        // Tapping position 0 removes "5551", the first row returned by the query, from both the
        // list and the table.
        activity.getListView().performItemClick(null, 0, 0);
        assertEquals(List.of("5552"), shown(activity));
        assertEquals(List.of("5552"), stored(activity.getFilesDir(), "exception_numbers_list", "exception_numbers"));
    }

    @Test
    public void blockedNumbersGoToTheirOwnTable() {
        MainActivityTest.start();
        Show_black_list_number_activity activity = Robolectric.buildActivity(Show_black_list_number_activity.class).setup().get();
        add(activity, "5553");
        assertEquals(List.of("5553"), shown(activity));
        assertEquals(List.of("5553"), stored(activity.getFilesDir(), "blocked_numbers_list", "blocked_numbers"));
        // The exception table stays empty, which shows an add reaches only the table of the
        // screen's subclass.
        assertEquals(List.of(), stored(activity.getFilesDir(), "exception_numbers_list", "exception_numbers"));

        activity.getListView().performItemClick(null, 0, 0);
        assertEquals(List.of(), stored(activity.getFilesDir(), "blocked_numbers_list", "blocked_numbers"));
    }
}
