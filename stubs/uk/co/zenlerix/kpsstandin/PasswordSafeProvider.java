// Stand-in for the older password-safe app's content provider (another program, not on this host). It
// serves that app's wallets under the authority the importer reads, content://uk.co.zenlerix.lockr.provider/:
//   /wallets                   one row per wallet, column 0 "Name"
//   /<wallet>/Settings         columns Name, Value (PS password, PST password type, ET encryption type)
//   /<wallet>/Items, /Templates columns ID, ParentID, ImageID, Name, Type, Value, Sort, GroupName,
//                              GroupExpanded, Trashed (projection, selection and order as the caller asks)
// Its data is what a run gives it: insert(ContentValues) into /<wallet>/Settings, /Items or /Templates
// makes the wallet if it is new. Each wallet is a SQLite file in <files dir>/passwordsafe-standin/.
// Nothing is decoded or checked here: values are kept and handed back as given.
package uk.co.zenlerix.kpsstandin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PasswordSafeProvider extends ContentProvider {
    public static final String AUTHORITY = "uk.co.zenlerix.lockr.provider";
    public static final String PACKAGE = "uk.co.zenlerix.free.passwordsafe";
    private static final String SUFFIX = ".kps";
    private static final List<String> TABLES = Arrays.asList("Settings", "Items", "Templates");
    private static final String ITEM_COLUMNS = "(ID TEXT PRIMARY KEY, ParentID TEXT, ImageID TEXT, Name TEXT, "
            + "Type NUMERIC, Value TEXT, Sort NUMERIC, GroupName TEXT NOT NULL DEFAULT '', "
            + "GroupExpanded NUMERIC NOT NULL DEFAULT 1, Trashed NUMERIC NOT NULL DEFAULT 0)";

    private File folder;

    @Override
    public boolean onCreate() {
        folder = new File(getContext().getFilesDir(), "passwordsafe-standin");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 1 && path.get(0).equals("wallets")) {
            MatrixCursor wallets = new MatrixCursor(new String[]{"Name"});
            String[] files = folder.list();
            if (files != null) {
                Arrays.sort(files);
                for (String f : files) {
                    if (f.endsWith(SUFFIX)) wallets.addRow(new Object[]{f.substring(0, f.length() - SUFFIX.length())});
                }
            }
            return wallets;
        }
        if (path.size() != 2 || !TABLES.contains(path.get(1))) return null;
        File file = walletFile(path.get(0));
        if (!file.exists()) return null;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Copied out so the database can be closed before the caller reads the rows.
            Cursor c = db.query(path.get(1), projection, selection, selectionArgs, null, null, sortOrder);
            MatrixCursor copy = new MatrixCursor(c.getColumnNames());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = c.isNull(i) ? null : c.getString(i);
                copy.addRow(row);
            }
            c.close();
            return copy;
        } finally {
            db.close();
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 2 || !TABLES.contains(path.get(1))) return null;
        if (!folder.isDirectory() && !folder.mkdirs()) return null;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(walletFile(path.get(0)), null);
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS Settings (Name TEXT PRIMARY KEY, Value TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Items " + ITEM_COLUMNS);
            db.execSQL("CREATE TABLE IF NOT EXISTS Templates " + ITEM_COLUMNS);
            long row = db.insertWithOnConflict(path.get(1), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return row < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(row));
        } finally {
            db.close();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private File walletFile(String wallet) {
        return new File(folder, wallet + SUFFIX);
    }
}
