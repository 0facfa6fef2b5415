package uk.co.zenlerix.lockr.common;

import android.database.Cursor;


import java.util.Calendar;

import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.fingerprint.FingerprintDatabase;
import uk.co.zenlerix.lockr.comms.sync.SyncAdapter;
import uk.co.zenlerix.lockr.comms.sync.SyncUtils;

/**
 * Re-encrypts all wallet data under a new password inside one transaction. The listener is always
 * called once with the result.
 */
public class PasswordChanger {
    Encryption eNew;

    IPasswordChangeComplete listener;

    public interface IPasswordChangeComplete {
        void ChangeComplete(boolean success, String msg);
    }

    public void Start(String newPATPassword, ePasswordType newPasswordType, String reminder, IPasswordChangeComplete listener) {
        this.listener = listener;
        eNew = new Encryption();
        eNew.setPassword(newPATPassword);
        start(newPATPassword, newPasswordType, reminder);
    }

    private void start(String newPATPassword, ePasswordType newPasswordType, String reminder) {
        WalletDataHelper data = null;

        try {
            data = Wallet.Current().getData();
            Encryption eOld = Wallet.Current().getEnc();

            // Each Ice row's Adp is the new password encrypted with that row's decrypted UsrP as
            // the key.
            Encryption eOldAdp = new Encryption();

            // Nothing is committed unless every row re-encrypts; an exception skips
            // EndTransaction(true), and the catch rolls the transaction back.
            data.StartTransaction();

            // LOOP Ice, re-encrypt UsrP and rebuild Adp
            Cursor c = data.getCursor("SELECT Uid,UsrP,Adp FROM Ice WHERE Trashed=0", null);
            String usrP;
            String adp;
            while (c.moveToNext()) {
                usrP = eOld.decrypt(c.getString(c.getColumnIndex("UsrP")));
                eOldAdp.setPassword(usrP);
                adp = eOldAdp.encrypt(newPATPassword);
                data.RunSql("UPDATE Ice SET UsrP=?, Adp=? WHERE Uid=?",
                        new Object[] { eNew.encrypt(usrP), adp, c.getString(c.getColumnIndex("Uid")) });
            }
            c.close();

            // LOOP Items, replace Name and Value
            c = data.getCursor("SELECT Uid,Name,Value FROM Items", null);
            while (c.moveToNext()) {
                String name = eOld.decrypt(c.getString(c.getColumnIndex("Name")));
                String value = eOld.decrypt(c.getString(c.getColumnIndex("Value")));
                data.RunSql("UPDATE Items SET Name=?, Value=? WHERE Uid=?",
                        new Object[] { eNew.encrypt(name), eNew.encrypt(value), c.getString(c.getColumnIndex("Uid")) });
            }
            c.close();

            // Pictures and custom icons (Icons rows with Enc=1) are encrypted under it as well.
            c = data.getCursor("SELECT Uid,Icon FROM Icons WHERE Enc=1", null);
            while (c.moveToNext()) {
                data.RunSql("UPDATE Icons SET Icon=? WHERE Uid=?", new Object[] { eNew.encrypt(eOld.decrypt(c.getBlob(1))), c.getString(0) });
            }
            c.close();

            // Only settings rows with Enc=100 are encrypted under the wallet password.
            c = data.getCursor("SELECT Uid,Value FROM Settings WHERE Enc=100", null);
            while (c.moveToNext()) {

                data.RunSql("UPDATE Settings SET Value=? WHERE Uid=?",
                        new Object[] { eNew.encrypt(eOld.decrypt(c.getString(c.getColumnIndex("Value")))),
                                c.getString(c.getColumnIndex("Uid")) });
            }
            c.close();

            long time = Calendar.getInstance().getTimeInMillis();
            // The reminder and password type use the system key, so they can be read before the
            // user unlocks the wallet.
            data.RunSql("UPDATE Settings SET Value=?,Modified=? WHERE Uid='pre'", new Object[] { Encryption.getSystem().encrypt(reminder), time });
            data.RunSql("UPDATE Settings SET Value=?,Modified=? WHERE Uid='pt'", new Object[] { Encryption.getSystem().encrypt(String.valueOf(newPasswordType.getValue())), time });
            data.RunSql("UPDATE Settings SET Value=?,Modified=? WHERE Uid='pw'", new Object[] { eNew.encrypt(newPATPassword), time });

            data.EndTransaction(true);
            // The in-memory key is switched only after the commit, so a failure leaves the old key
            // matching the stored data.
            eOld.setPassword(newPATPassword);

            SyncUtils.TriggerRefresh(Wallet.Current().getName(), SyncAdapter.eSyncMode.Upload);
            // Stored fingerprint unlocks are tied to the old password and are dropped. Cached
            // thumbnails are cleared as well.
            FingerprintDatabase.UnEnroll(Wallet.Current().getName());
            Imaging.ClearCache();

            listener.ChangeComplete(true, "");
        } catch (Exception e) {
            e.printStackTrace();
            if (data != null && data.getDatabase().inTransaction())
                data.EndTransaction(false);
            listener.ChangeComplete(false, e.getMessage());
        }

    }

}
