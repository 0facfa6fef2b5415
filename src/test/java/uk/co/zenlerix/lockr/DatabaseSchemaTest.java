package uk.co.zenlerix.lockr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/** The two databases' schemas, as the app's own helpers make them. */
public class DatabaseSchemaTest extends AppTest {

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }

    @Test
    public void walletDatabaseHasItsTablesVersionAndSettings() {
        Wallet w = Wallet.Create("Schema", ePasswordType.TEXT, false, "secret", "hint");
        SQLiteDatabase db = w.getData().getDatabase();

        assertTrue(tables(db).containsAll(java.util.Arrays.asList("Items", "Icons", "Settings", "Alarms", "Ice")));
        assertEquals(5, db.getVersion());
        // Wallet.Create leaves exactly the settings the sanity check asks for, among others
        assertEquals("", WalletDataHelper.SanityCheck("Schema.lockr").getMessage());
        assertTrue(WalletDataHelper.SanityCheck("Schema.lockr").isCouldOpen());
        assertEquals("truncate", w.getData().getScalarResult("PRAGMA journal_mode", null, ""));
        w.Close();
    }

    @Test
    public void syncDatabaseHasProvidersAndSettings() {
        SQLiteDatabase db = SyncProviderDataHelper.getHelper().getDatabase();
        assertTrue(tables(db).containsAll(java.util.Arrays.asList("Providers", "Settings")));
        Cursor c = db.rawQuery("SELECT SyncLog FROM Providers", null);
        c.close();
        assertEquals("delete", SyncProviderDataHelper.getHelper().getScalarResult("PRAGMA journal_mode", null, ""));
    }
}
