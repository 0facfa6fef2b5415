package uk.co.zenlerix.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;

public class Datahelper extends WalletDataHelper.WalletOpenHelper {
	private static final String TAG = "Datahelper";
	
	Datahelper(Context context, String PassphraseHash) {
		super(context, PassphraseHash);
	}
	
	/**
	 * Returns two cursors: index 0 holds the query result, or null when it has no rows or fails.
	 * Index 1 holds a one-row message, "Success" or the exception text.
	 */
	public ArrayList<Cursor> getData(String Query) {
		final SQLiteDatabase db = getWritableDatabase();
		
		String[] columns = new String[] { "mesage" };
		ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
		MatrixCursor Cursor2 = new MatrixCursor(columns);
		// Pre-filled because the capacity alone gives size 0, and set would throw.
		alc.add(null);
		alc.add(null);
		
		try {
			
			// execute the query results will be save in Cursor c
			Cursor c = db.rawQuery(Query, null);
			
			// add value to cursor2
			Cursor2.addRow(new Object[] { "Success" });
			
			alc.set(1, Cursor2);
			if (null != c && c.getCount() > 0) {
				
				alc.set(0, c);
				// Positioned on the first row before it is handed back.
				c.moveToFirst();
				
				return alc;
			}
			// A result with no rows is not handed back, so it is closed here.
			if (null != c)
				c.close();
			return alc;
		} catch (SQLException sqlEx) {
			Log.d("printing exception", sqlEx.getMessage());
			// on failure the message cursor holds the exception message
			Cursor2.addRow(new Object[] { "" + sqlEx.getMessage() });
			alc.set(1, Cursor2);
			return alc;
		} catch (Exception ex) {
			
			Log.d("printing exception", ex.getMessage());
			
			Cursor2.addRow(new Object[] { "" + ex.getMessage() });
			alc.set(1, Cursor2);
			return alc;
		}
	}
}
