package uk.co.zenlerix.lockr.app.folders;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.common.Encryption;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/**
 * A row of the Ice table. Name and reminder use the system key, and the user password uses the
 * current wallet's key. The wallet password is stored encrypted with the user's own password.
 */
public class IceUser
{
    private static final String TAG = "IceUser";

    public IceUser(String name, String plain, String reminder, ePasswordType type) {

        // The key comes from the user's plain password, so only that same password can later
        // decrypt _adminPassword.
        Encryption passwordEnc = new Encryption(plain);

        _id = UUID.randomUUID();
        _name = Encryption.getSystem().encrypt(name);
        _userPassword = Wallet.Current().getEnc().encrypt(plain);
        // This lets anyone who knows just this user's password recover the wallet password.
        _adminPassword = passwordEnc.encrypt(Wallet.Current().getEnc().getPassword());
        _type = type;
        _reminder = Encryption.getSystem().encrypt(reminder);
        // A value of 0 in _modified and _trashed means never modified and not trashed.
        _created = Calendar.getInstance().getTimeInMillis();
        _modified = 0;
        _trashed = 0;

    }

    private UUID _id;
    private String _name;
    private ePasswordType _type;
    private String _reminder;
    private long _created;
    private long _modified;
    /**
     * -1 means not yet assigned. The id is assigned on first use, held for this object's life and
     * never saved.
     */
    private long _stableId = -1;

    public UUID getId() {
        return _id;
    }

    public String getName() {
        return Encryption.getSystem().decrypt(_name);
    }

    public ePasswordType getType() { return _type; }

    public String getReminder() {
        return Encryption.getSystem().decrypt(_reminder);
    }

    public long getCreated()  {
        return _created;
    }

    public long getModified() {
        return _modified;
    }

    public void setModified(long modified) { _modified = modified;    }

    public long getStableId() {
        if (_stableId!=-1) { return _stableId; }
        _stableId = UidHelper.getUniqueId();
        return _stableId;
    }

    //Password (users)
    private String _userPassword;
    private String _adminPassword;
    private long _trashed;

    /**
     * This decrypts the given user's field, not this object's.
     */
    public String getAdminPassword(IceUser user, String ice) {
        Encryption NewEnc = new Encryption(ice);

        return NewEnc.decrypt(user._adminPassword);
    }

    public static String getAdminPassword(UUID iceUUID, String ice) {
        IceUser user = IceUser.getUser(iceUUID);
        // An unknown id or no open wallet gives an empty string.
        if (user==null) { return ""; }
        Encryption NewEnc = new Encryption(ice);

        return NewEnc.decrypt(user._adminPassword);
    }

    private IceUser() { }

    public static IceUser getUser(UUID iceid) {
        Cursor cursor;
        Wallet wallet = Wallet.Current();

        IceUser user = null;

        // With no open wallet this returns null. A null iceid throws at toString.
        if (wallet==null) { return null; }
        cursor = wallet.getData().getCursor("SELECT * FROM Ice WHERE Uid=? Order By Created", new String[] { iceid.toString() });

        // Only the first row is used if the Uid appears more than once.
        if (cursor.moveToNext()) {
            user = CreateFromCursor(cursor);
        }
        if (!cursor.isClosed()) { cursor.close(); }

        return user;
    }

    public static List<IceUser> getValidUsers()
    {
        Cursor cursor;
        Wallet wallet = Wallet.Current();

        List<IceUser> users = new ArrayList<>();

        if (wallet==null){ return users;}

        // Trashed holds a timestamp, so 0 means not trashed.
        cursor = wallet.getData().getCursor("SELECT * FROM Ice WHERE Trashed=0 Order By Created", null);

        while (cursor.moveToNext()) {
            IceUser user = CreateFromCursor(cursor);
            users.add(user);
        }
        if (!cursor.isClosed()) { cursor.close(); }

        return users;
    }

    private static IceUser CreateFromCursor(Cursor cursor)
    {
        IceUser user = new IceUser();

        // Name, passwords and reminder stay encrypted exactly as stored.
        user._id = UUID.fromString(cursor.getString(cursor.getColumnIndex("Uid")));
        user._name = cursor.getString(cursor.getColumnIndex("Name"));

        user._userPassword = cursor.getString(cursor.getColumnIndex("UsrP"));
        user._adminPassword = cursor.getString(cursor.getColumnIndex("AdP"));
        user._type = ePasswordType.fromInt(cursor.getInt(cursor.getColumnIndex("Type")));
        user._reminder = cursor.getString(cursor.getColumnIndex("Rem"));

        user._created = cursor.getLong(cursor.getColumnIndex("Created"));
        user._modified = cursor.getLong(cursor.getColumnIndex("Modified"));
        user._trashed = cursor.getLong(cursor.getColumnIndex("Trashed"));

        return user;
    }

    /**
     * This writes the whole row by Uid and needs an open wallet; with none, Wallet.Current() is
     * null and this throws.
     */
    public void Save()
    {
        Wallet db = Wallet.Current();
        Object[] params = { _id.toString(), _name, _userPassword,_adminPassword, _type.getValue(), _reminder, _created, _modified, _trashed };

        db.getData().RunSql("INSERT OR REPLACE INTO Ice (Uid,Name,UsrP,AdP,Type,Rem,Created,Modified,Trashed) " +
                "VALUES (?,?,?,?,?,?,?,?,?)",params);

    }

    public void SetTrashed(boolean trashed)
    {
        // Trashing stores the time it happened, and restoring sets the value back to 0.
        _trashed = trashed ? Calendar.getInstance().getTimeInMillis() : 0;
        Save();
    }

    /**
     * Any exception returns false. Fields already changed stay changed in memory even though they
     * were not saved.
     */
    public boolean ChangePassword(String password, String reminder, ePasswordType type) {
        // Change password in database
        try {
            Encryption passwordEnc = new Encryption(password);

            _userPassword = Wallet.Current().getEnc().encrypt(password);
            _adminPassword = passwordEnc.encrypt(Wallet.Current().getEnc().getPassword());

            _type = type;
            _reminder = Encryption.getSystem().encrypt(reminder);

            Save();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getValidUserCount() {
        // Without an open wallet, count in the last used wallet and close it afterwards
        WalletDataHelper wdh = Wallet.Current()==null ?
            new WalletDataHelper(ZenlerixApp.prefs.LastWallet().get()) :
            Wallet.Current().getData();

        // The result defaults to "0" when the query gives no value.
        int ice = Integer.parseInt(wdh.getScalarResult("SELECT COUNT(*) FROM Ice WHERE Trashed=0", null, "0"));

        // This closes the helper only when it was opened here for the last used wallet.
        if (Wallet.Current() == null) { wdh.Close(); }

        return ice;
    }

}
