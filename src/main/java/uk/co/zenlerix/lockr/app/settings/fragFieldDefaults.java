package uk.co.zenlerix.lockr.app.settings;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.dialogs.AlertDialogPref;
import uk.co.zenlerix.lockr.app.dialogs.DialogOptions;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eFlags;

/**
 * Preference screen for per-type field display defaults, with an action that rewrites the view
 * option bits on existing items.
 */
public class fragFieldDefaults
    extends PreferenceFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the shared preferences file named here instead of the default one, so values are
        // shared with code reading that file.
        getPreferenceManager().setSharedPreferencesName("IAppPrefs");
        addPreferencesFromResource(R.xml.pref_fielddefaults);
    }

    void prefResetUI() {
        DialogOptions options = new DialogOptions(getActivity());
        options.setTitle(R.string.ResetFields);
        options.setBody(R.string.ResetFieldsSummary);
        options.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }
        );
        options.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                DoReset();
                dialogInterface.dismiss();
            }
        }
        );
        AlertDialogPref.showDialog(getActivity(), options);
    }

    /**
     * Reapplies the current defaults to every stored item except types 0 and 100. The work runs
     * inside one transaction that is committed at the end.
     */
    void DoReset() {
        Wallet.Current().getData().StartTransaction();
        Cursor cursor = Wallet.Current().getData().getCursor("SELECT Uid,Flags,Type FROM Items WHERE Type<>0 AND Type<>100", null);
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndex("Uid"));
            int flags = cursor.getInt(cursor.getColumnIndex("Flags"));
            String type = cursor.getString(cursor.getColumnIndex("Type"));
            flags = getFlags(type, flags);
            Wallet.Current().getData().RunSql("UPDATE Items SET Flags=? WHERE Uid=?", new Object[] {
                flags, uid
            }
            );
        }
        cursor.close();
        Wallet.Current().getData().EndTransaction(true);
    }

    /**
     * Unknown type codes leave the flags unchanged. A non-numeric Type string throws
     * NumberFormatException.
     */
    private int getFlags(String type, int flags) {
        eFieldType fType = eFieldType.fromInt(Integer.parseInt(type));
        if (fType == null) {
            return flags;
        }
        switch (fType) {
            case TEXT:
                flags = getViewType(ZenlerixApp.prefs.prefText().get(), flags);
                break;
            case GENERAL_NUMBER:
                flags = getViewType(ZenlerixApp.prefs.prefGeneralNumber().get(), flags);
                break;
            case PHONE_NUMBER:
                flags = getViewType(ZenlerixApp.prefs.prefPhoneNumber().get(), flags);
                break;
            case FULL_DATE:
                flags = getViewType(ZenlerixApp.prefs.prefFullDate().get(), flags);
                break;
            case MONTH_YEAR:
                flags = getViewType(ZenlerixApp.prefs.prefMonthYear().get(), flags);
                break;
            case EMAIL_ADDRESS:
                flags = getViewType(ZenlerixApp.prefs.prefEmailAddress().get(), flags);
                break;
            case WEB_SITE:
                flags = getViewType(ZenlerixApp.prefs.prefWebSite().get(), flags);
                break;
            case ALARM:
                flags = getViewType(ZenlerixApp.prefs.prefAlarm().get(), flags);
                break;
            case FIELDDIVIDER:
                flags = getViewType(ZenlerixApp.prefs.prefDivider().get(), flags);
                break;
        }
        return flags;
    }

    /**
     * The preference selects one of four combinations of the two view option bits, with
     * ViewOption1 as the low bit: 0 clears both, 1 sets only Option1, 2 sets only Option2 and 3
     * sets both. Any other value leaves the flags unchanged.
     */
    private int getViewType(int pref, int flags) {
        switch (pref) {
            case 0:
                flags = setBit(eFlags.ViewOption1, false, flags);
                flags = setBit(eFlags.ViewOption2, false, flags);
                break;
            case 1:
                flags = setBit(eFlags.ViewOption1, true, flags);
                flags = setBit(eFlags.ViewOption2, false, flags);
                break;
            case 2:
                flags = setBit(eFlags.ViewOption1, false, flags);
                flags = setBit(eFlags.ViewOption2, true, flags);
                break;
            case 3:
                flags = setBit(eFlags.ViewOption1, true, flags);
                flags = setBit(eFlags.ViewOption2, true, flags);
                break;
        }
        return flags;
    }

    /**
     * Only the named bit changes. For example, with bit 2 set, 0b0001 becomes 0b0101; with it
     * cleared, 0b0111 becomes 0b0011.
     */
    private int setBit(eFlags bit, boolean flagvalue, int flags) {
        if (flagvalue) {
            return (1 << bit.getValue()) | flags;
        }
        else {
            return flags & (~(1 << bit.getValue()));
        }
    }

}
