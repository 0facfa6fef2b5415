package uk.co.zenlerix.utils;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.common.Log;

/**
 * Read-only view of the last opened wallet's file: every table with its columns and rows, values
 * as stored, so encrypted values stay encrypted. AndroidDatabaseManager2 shows another file the
 * same way by overriding databaseName().
 */
public class AndroidDatabaseManager extends Activity {
  
    private static final String TAG = "AndroidDatabaseManager";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = databaseName();
        setTitle(name);

        TextView text = new TextView(this);
        text.setText(dump(name));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    /** The file shown, in the app's database folder. */
    protected String databaseName() {
        return ZenlerixApp.prefs.LastWallet().get() + ".lockr";
    }

    private String dump(String name) {
        StringBuilder out = new StringBuilder();
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type=? ORDER BY name", new String[]{"table"});
            try {
                while (tables.moveToNext()) {
                    String table = tables.getString(0);
                    Cursor rows = db.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null);
                    try {
                        appendTable(out, table, rows);
                    } finally {
                        rows.close();
                    }
                }
            } finally {
                tables.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to read " + name + ": " + e.getMessage());
            out.append("Unable to read ").append(name).append(": ").append(e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
        return out.toString();
    }

    private static void appendTable(StringBuilder out, String table, Cursor rows) {
        out.append("== ").append(table).append(" (").append(rows.getCount()).append(" rows)\n");
        out.append(TextUtils.join(" | ", rows.getColumnNames())).append('\n');
        while (rows.moveToNext()) {
            for (int i = 0; i < rows.getColumnCount(); i++) {
                if (i > 0)
                    out.append(" | ");
                switch (rows.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        out.append("NULL");
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        out.append("(blob, ").append(rows.getBlob(i).length).append(" bytes)");
                        break;
                    default:
                        out.append(rows.getString(i));
                }
            }
            out.append('\n');
        }
        out.append('\n');
    }
}
