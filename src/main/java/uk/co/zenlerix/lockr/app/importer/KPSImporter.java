package uk.co.zenlerix.lockr.app.importer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.data.DataProvider;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eFlags;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/**
 * Imports a wallet from the Password Safe app through its content provider into a new wallet. The
 * wallet and passwordType fields hold per-import state, so one instance should not run two imports
 * at once.
 */
public class KPSImporter {

    private static final String TAG = "KPSImporter";
    Wallet wallet;
    /**
     * Defaults to TEXT when the provider's settings carry no "PST" row; TestDatabase overwrites it
     * otherwise.
     */
    ePasswordType passwordType = ePasswordType.TEXT;

    /**
     * True only when the Password Safe package is installed at version code 194 or later. A
     * missing package throws NameNotFoundException, which is caught and leaves the result false.
     */
    public boolean isInstalled() {
        boolean installed = false;
        try {
            PackageInfo packageInfo = ZenlerixApp.getInstance().getPackageManager().getPackageInfo("uk.co.zenlerix.free.passwordsafe", 0);
            if (packageInfo.versionCode >= 194) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return installed;
    }

    /**
     * Lists wallet names offered by the provider, skipping any that already have a local ".lockr"
     * database so an import never overwrites an existing wallet. A null cursor yields an empty
     * list.
     */
    public List<String> getWallets() {
        Uri uri = Uri.parse("content://uk.co.zenlerix.lockr.provider/wallets");
        Cursor cursor = ZenlerixApp.getInstance().getContentResolver().query(uri, null, null, null, null);

        List<String> files = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            String wallet = cursor.getString(0);
            if (!ZenlerixApp.getInstance().getDatabasePath(wallet + ".lockr").exists()) {
                files.add(wallet);
            }
        }

        if (cursor != null)
            cursor.close();

        return files;
    }

    /**
     * Runs synchronously and reports through the callback exactly once, whether it succeeds or
     * fails. Items are imported before templates, and each staging table is dropped only after its
     * own pass.
     */
    public void Import(final String walletName, final ImporterCallback callback) {

        Log.i(TAG, "Import Wallet "+walletName);

        // Cleared so that a failure before the wallet is created closes no earlier import's wallet,
        // and a wallet with no "PST" row takes TEXT, not the earlier import's type.
        wallet = null;
        passwordType = ePasswordType.TEXT;

        try {
            String password = TestDatabase(walletName);
            if (password == null) {
                Log.i(TAG, "Import Wallet Failed password check");
                callback.Finished(false, "An error occurred communicating with Password Safe");
                return;
            }

            // The wallet must exist before GetData, because the staging tables are created inside
            // its database.
            wallet = Wallet.CreateKPS(walletName, passwordType, password);

            GetData(walletName);

            //Populate
            ImportData(DataProvider.eMode.Normal);

            //Tidy up
            wallet.getData().RunSql("DROP TABLE KPSItems");

            //Populate
            ImportData(DataProvider.eMode.Templates);

            //Tidy up
            wallet.getData().RunSql("DROP TABLE KPSTemplates");

            wallet.Close();
            callback.Finished(true, "");
            Log.i(TAG, "Imported Wallet");

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure after the wallet is created closes that wallet but leaves it and any
            // staging tables in place; only the callback reports the error.
            if (wallet != null)
                wallet.Close();
            callback.Finished(false, "An error occurred communicating with Password Safe:\n\n" + e.getMessage());
            Log.i(TAG, "Import Wallet Failed");
        }
    }

    //region GetData
    private String TestDatabase(final String walletName) {
        Uri uri = Uri.parse("content://uk.co.zenlerix.lockr.provider/" + walletName + "/Settings");
        Cursor cursor;
        try {
            cursor = ZenlerixApp.getInstance().getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {
            return null;
        }

        if (cursor == null) {
            return null;
        }

        String password = "";
        while (cursor.moveToNext()) {
            String key = cursor.getString(cursor.getColumnIndex("Name"));
            String value = cursor.getString(cursor.getColumnIndex("Value"));
            switch (key) {
                case "PS":
                    password = value;
                    break;
                case "PST":
                    // A non-numeric value throws NumberFormatException here, and that exception is
                    // not caught in this method.
                    passwordType = ePasswordType.fromInt(Integer.parseInt(value));
                    if (passwordType == null) {
                        ZenlerixApp.getInstance().Toast(R.string.UnknownPasswordType);
                        cursor.close();
                        return null;
                    } else if (passwordType == ePasswordType.PATTERN) {
                        ZenlerixApp.getInstance().Toast(R.string.CannotUsePattern);
                        cursor.close();
                        return null;
                    } else if (passwordType == ePasswordType.SUPERPIN) {
                        // SUPERPIN is stored as a plain PIN in the new wallet.
                        passwordType = ePasswordType.PIN;
                    }
                    break;
                case "ET":
                    //Only 256 supported
                    if (!value.equals("JGSHJG86768==")) {
                        ZenlerixApp.getInstance().Toast(R.string.Only256Supported);
                        cursor.close();
                        return null;
                    }
                    break;
            }
        }

        cursor.close();

        return password;
    }

    /**
     * Copies the provider's Items and Templates rows into staging tables, KPSItems and
     * KPSTemplates, inside the new wallet. This lets ImportData remap IDs with SQL before building
     * the real Items rows. Both tables are always created, so the later DROP statements succeed
     * even if a cursor comes back null.
     */
    private void GetData(final String walletName) {

        Context context = ZenlerixApp.getInstance();

            // Updated marks rows whose IDs have already been remapped; it starts at 0 for every
            // copied row.
            wallet.getData().RunSql("CREATE TABLE KPSItems " +
                    "(ID TEXT PRIMARY KEY, " +
                    "ParentID TEXT, " +
                    "ImageID TEXT, " +
                    "Name TEXT, " +
                    "Type NUMERIC, " +
                    "Value TEXT, " +
                    "Sort NUMERIC, " +
                    "GroupName TEXT NOT NULL Default '', " +
                    "GroupExpanded NUMERIC NOT NULL DEFAULT 1, " +
                    "Updated NUMERIC NOT NULL DEFAULT 0)");

            wallet.getData().RunSql("CREATE TABLE KPSTemplates " +
                    "(ID TEXT PRIMARY KEY, " +
                    "ParentID TEXT, " +
                    "ImageID TEXT, " +
                    "Name TEXT, " +
                    "Type NUMERIC, " +
                    "Value TEXT, " +
                    "Sort NUMERIC, " +
                    "GroupName TEXT NOT NULL Default '', " +
                    "GroupExpanded NUMERIC NOT NULL DEFAULT 1, " +
                    "Updated NUMERIC NOT NULL DEFAULT 0)");

            //Items
            Uri uri = Uri.parse("content://uk.co.zenlerix.lockr.provider/" + walletName + "/Items");
            String[] projection = new String[]{"ID", "ParentID", "ImageID", "Name", "Type", "Value", "Sort", "GroupName", "GroupExpanded"};
            // Rows that are trashed or have Type 7 are never copied.
            Cursor cursor = context.getContentResolver().query(uri, projection, "Trashed=0 AND Type<>7", null, null);
            if (cursor == null)
                return;

            while (cursor.moveToNext()) {
                String ID = cursor.getString(0);
                String ParentID = cursor.getString(1);
                String ImageID = cursor.getString(2);
                String Name = cursor.getString(3);
                String Type = cursor.getString(4);
                String Value = cursor.getString(5);
                String Sort = cursor.getString(6);
                String GroupName = cursor.getString(7);
                String GroupExpanded = cursor.getString(8);

                String[] args = new String[]{ID, ParentID, ImageID, Name, Type, Value, Sort, GroupName, GroupExpanded};
                wallet.getData().RunSql("INSERT INTO KPSItems (ID,ParentID,ImageID,Name,Type,Value,Sort,GroupName,GroupExpanded) VALUES (?,?,?,?,?,?,?,?,?)", args);
            }
            cursor.close();

            //Templates
            Uri uriTemplates = Uri.parse("content://uk.co.zenlerix.lockr.provider/" + walletName + "/Templates");
            String[] projectionTemplates = new String[]{"ID", "ParentID", "ImageID", "Name", "Type", "Value", "Sort", "GroupName", "GroupExpanded"};
            Cursor cursorTemplates = context.getContentResolver().query(uriTemplates, projectionTemplates, "Trashed=0 AND Type<>7", null, null);
            // If the templates cursor is null, the templates staging table stays empty and the
            // template pass imports nothing.
            if (cursorTemplates == null)
                return;

            while (cursorTemplates.moveToNext()) {
                String ID = cursorTemplates.getString(0);
                String ParentID = cursorTemplates.getString(1);
                String ImageID = cursorTemplates.getString(2);
                String Name = cursorTemplates.getString(3);
                String Type = cursorTemplates.getString(4);
                String Value = cursorTemplates.getString(5);
                String Sort = cursorTemplates.getString(6);
                String GroupName = cursorTemplates.getString(7);
                String GroupExpanded = cursorTemplates.getString(8);

                String[] args = new String[]{ID, ParentID, ImageID, Name, Type, Value, Sort, GroupName, GroupExpanded};
                wallet.getData().RunSql("INSERT INTO KPSTemplates (ID,ParentID,ImageID,Name,Type,Value,Sort,GroupName,GroupExpanded) VALUES (?,?,?,?,?,?,?,?,?)", args);
            }
            cursorTemplates.close();
    }
    //endregion

    //region Populate
    private String getNewID(String id, DataProvider.eMode mode) {

        if (mode == DataProvider.eMode.Normal && id.equals("0")) {
            return UidHelper.getRoot.toString();
        } else if (mode == DataProvider.eMode.Templates && id.equals("0")) {
            return UidHelper.getTemplateRoot.toString();
        }

        //Pad the ID to 8 characters
        id = ("00000000" + id).substring(id.length());
        return id + (mode == DataProvider.eMode.Normal ? "-da20-43b9-bbe3-bd0fd7bc39d3" : "-ae45-43b9-bbe3-bd0fd7bc39d3");
    }

    /**
     * Inserts a new group under parentID with a random UUID and returns that UUID. The group has
     * an empty name, sort 0, flags 8, and GroupId set to the trash root.
     */
    private String newGroup(String now, String parentID) {
        //Create the group

        String newID = UUID.randomUUID().toString();

        String[] args = new String[]{
                newID,
                parentID,
                eIcon.Group.getUid().toString(),
                "",
                String.valueOf(eFieldType.GROUP.getValue()),
                "",
                "0",
                "8",
                UidHelper.getTrashRoot.toString(),
                now,
                now,
                "0"
        };

        this.wallet.getData().RunSql("INSERT OR REPLACE INTO Items (Uid,ParentId,ImageId,Name,Type,Value,Sort,Flags,GroupId,Created,Modified,Trashed) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", args);

        //Return the unique ID of the group
        return newID;
    }

    /**
     * Imports one staging table in two passes. The first pass rewrites each row's IDs and icon in
     * place and sets Updated=1. The second pass copies the rows into Items, opening a new group
     * whenever a group-type row (Type 0 or 100) has a different parent from the previous one.
     */
    private void ImportData(DataProvider.eMode mode) {

        String table;
        if (mode == DataProvider.eMode.Normal) {
            table = "KPSItems";
        } else {
            table = "KPSTemplates";
        }

        // Only rows with Updated=0 are selected, so no row is remapped twice even though the
        // UPDATE changes the ID column.
        Cursor cursor = wallet.getData().getCursor("SELECT * FROM " + table + " WHERE Updated=0 ORDER BY ParentID", null);

        //Just loop through and make sure all the IDs are valid
        while (cursor.moveToNext()) {
            String ID = cursor.getString(cursor.getColumnIndex("ID"));
            String ParentID = cursor.getString(cursor.getColumnIndex("ParentID"));
            String ImageID = cursor.getString(cursor.getColumnIndex("ImageID"));
            String Name = cursor.getString(cursor.getColumnIndex("Name"));
            String Type = cursor.getString(cursor.getColumnIndex("Type"));
            String Value = cursor.getString(cursor.getColumnIndex("Value"));
            String Sort = cursor.getString(cursor.getColumnIndex("Sort"));
            String GroupName = cursor.getString(cursor.getColumnIndex("GroupName"));
            String GroupExpanded = cursor.getString(cursor.getColumnIndex("GroupExpanded"));

            ID = getNewID(ID, mode);
            ParentID = getNewID(ParentID, mode);
            // If ImageID is not numeric, the parse throws and aborts the whole import. An index
            // with no matching icon falls back to the default icon.
            String icon = eIcon.getUidFromIndex(Integer.parseInt(ImageID));
            if (icon.equals("")) {
                icon = eIcon.DefaultIcon.getUid().toString();
            }

            // The WHERE clause uses the row's original, unmapped ID, re-read from the cursor after
            // ID was overwritten above.
            String[] args = new String[]{ID, ParentID, icon, Type, cursor.getString(cursor.getColumnIndex("ID"))};
            wallet.getData().RunSql("UPDATE " + table + " SET ID=?,ParentID=?,ImageID=?,Type=?,Updated=1 WHERE ID=?", args);
        }
        cursor.close();

        String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
        String lastParentID = "";
        String parentID = "";

        //Now copy over all items
        cursor = wallet.getData().getCursor("SELECT * FROM " + table + " WHERE Updated=1 ORDER BY " +
                " CASE WHEN (Type=0 OR Type=100) THEN 1 ELSE 2 END ,ParentID", null);

        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndex("ID"));
            String groupId = cursor.getString(cursor.getColumnIndex("ParentID"));
            String imageId = cursor.getString(cursor.getColumnIndex("ImageID"));
            String name = cursor.getString(cursor.getColumnIndex("Name"));
            String type = cursor.getString(cursor.getColumnIndex("Type"));
            String value = cursor.getString(cursor.getColumnIndex("Value"));
            String sort = cursor.getString(cursor.getColumnIndex("Sort"));

            if (type.equals("0") || type.equals("100")) {
                if (!groupId.equals(lastParentID)) {
                    //Create the group
                    parentID = newGroup(now, groupId);
                    lastParentID = groupId;
                }
            }

            //Create the item
            String flags = String.valueOf(getFlags(type));
            String trashed = "0";
            String s = String.valueOf(trashed);

            String[] args = new String[]{uid, groupId, imageId, name, type, value, sort, flags, parentID, now, now, s};
            wallet.getData().RunSql("INSERT OR REPLACE INTO Items (Uid,ParentId,ImageId,Name,Type,Value,Sort,Flags,GroupId,Created,Modified,Trashed) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", args);
        }
        cursor.close();
    }

    /**
     * Builds view-option flags for a field type from the user's matching preference. Unknown or
     * unlisted types return 0.
     */
    private int getFlags(String type) {
        eFieldType fieldType = eFieldType.fromInt(Integer.parseInt(type));
        if (fieldType == null) {
            return 0;
        }

        switch (fieldType) {
            case EMAIL_ADDRESS:
                return getViewType(ZenlerixApp.prefs.prefEmailAddress().get());
            case ALARM:
                return getViewType(ZenlerixApp.prefs.prefAlarm().get());
            case FIELDDIVIDER:
                return getViewType(ZenlerixApp.prefs.prefDivider().get());
            case GENERAL_NUMBER:
                return getViewType(ZenlerixApp.prefs.prefGeneralNumber().get());
            case FULL_DATE:
                return getViewType(ZenlerixApp.prefs.prefFullDate().get());
            case MONTH_YEAR:
                return getViewType(ZenlerixApp.prefs.prefMonthYear().get());
            case PHONE_NUMBER:
                return getViewType(ZenlerixApp.prefs.prefPhoneNumber().get());
            case TEXT:
                return getViewType(ZenlerixApp.prefs.prefText().get());
            case WEB_SITE:
                return getViewType(ZenlerixApp.prefs.prefWebSite().get());
        }

        return 0;
    }

    /**
     * Converts a preference from 0 to 3 into two bits: bit ViewOption1 is set for 1 and 3, and bit
     * ViewOption2 for 2 and 3. Any other value gives 0.
     */
    private int getViewType(int pref) {
        int flags = 0;
        switch (pref) {
            case 3:
                flags = setBit(eFlags.ViewOption1, true, flags);
                return setBit(eFlags.ViewOption2, true, flags);
            case 2:
                flags = setBit(eFlags.ViewOption2, true, flags);
                return setBit(eFlags.ViewOption1, false, flags);
            case 1:
                flags = setBit(eFlags.ViewOption1, true, flags);
                return setBit(eFlags.ViewOption2, false, flags);
            case 0:
                flags = setBit(eFlags.ViewOption1, false, flags);
                return setBit(eFlags.ViewOption2, false, flags);
        }
        return 0;
    }

    /**
     * Sets or clears the bit at position index.getValue(). For example, index 2 with state true
     * turns flags 1 into 5.
     */
    private int setBit(eFlags index, boolean state, int flags) {
        if (state)
            return flags | 1 << index.getValue();
        else
            return flags & ~(1 << index.getValue());
    }
    //endregion


    //region Containers
    public interface ImporterCallback {
        void Finished(boolean Success, String Message);
    }
    //endregion
}
