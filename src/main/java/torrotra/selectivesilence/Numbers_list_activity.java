/*
 * Lists, adds and removes the phone numbers kept in one column of one table in the mydata SQLite
 * file. Subclasses choose the table and column through the constructor. onCreate opens the
 * database read-write and keeps that one handle in sqLiteDatabase until onDestroy closes it, so
 * every query, insert and delete goes through it. After each add or removal, show_numbers rebuilds
 * the whole list from a fresh query, so the screen matches the table's rows.
 */
package torrotra.selectivesilence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.util.ArrayList;

/* the screen of one list of numbers in mydata, the database the receiver reads: it shows the numbers
 * of the table, adds the typed number to it and removes a number that is tapped.
 */
public abstract class Numbers_list_activity extends SherlockListActivity {

    /**
     * Both names are set once by a subclass. column is also pasted into the delete's WHERE text,
     * while the number itself always goes in as a bound argument.
     */
    final String table;
    final String column;
    SQLiteDatabase sqLiteDatabase;
    EditText number_editText;

    Numbers_list_activity(String table, String column) {
        this.table = table;
        this.column = column;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numbers_list);
        getSupportActionBar().setSubtitle(R.string.tap_to_remove);

        File databaseFile = new File(getFilesDir(), "mydata");
        // No create flag is passed, so mydata must already exist when this screen opens; the tests
        // start MainActivity first for that reason.
        sqLiteDatabase = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        number_editText = (EditText) findViewById(R.id.number_edit_text);
        findViewById(R.id.add_number_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming stores " 5552 " as "5552" and turns an all-blank field into an empty
                // string, which the check below skips.
                String number = number_editText.getText().toString().trim();
                if (number.length() > 0) {  // an empty field adds nothing
                    ContentValues values = new ContentValues();
                    values.put(column, number);
                    // This code does no duplicate check, so typing a number twice stores it twice
                    // here and lists it twice.
                    sqLiteDatabase.insert(table, null, values);
                    number_editText.setText("");
                    show_numbers();
                }
            }
        });
        show_numbers();
    }

    void show_numbers() {
        ArrayList<String> numbers = new ArrayList<String>();
        // There is no selection and no ORDER BY, so the list shows every row in the order SQLite
        // returns them.
        Cursor cursor = sqLiteDatabase.query(table, new String[]{column}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            numbers.add(cursor.getString(0));
        }
        cursor.close();
        // A new adapter replaces the old one on each call, so nothing from an earlier list is
        // kept.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Deletes by value, not by row: every row equal to the tapped text goes, so one tap
        // removes all duplicates of that number.
        sqLiteDatabase.delete(table, column + " = ?", new String[]{(String) listView.getItemAtPosition(position)});
        show_numbers();
    }

    @Override
    protected void onDestroy() {
        // Later database calls would fail on the closed handle, which is why closing waits until
        // the screen is destroyed.
        sqLiteDatabase.close();
        super.onDestroy();
    }
}
