package uk.co.zenlerix.lockr.app.alarms;

import android.database.Cursor;

import java.util.Calendar;
import java.util.UUID;

import uk.co.zenlerix.lockr.common.Encryption;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;

/**
 * One scheduled reminder, stored in a wallet's Alarms table and keyed by the same UUID as its
 * SafeItem.
 */
public class AlarmItem {
    private static final String TAG = AlarmItem.class.getSimpleName();

    private UUID _Uid;
    private Long _AlarmTime;
    private String _AlarmTitle;
    private String _AlarmMessage;
    private Long _Modified;
    public AlarmItem(UUID uid) {
        _AlarmTime = 0L;
        _AlarmTitle = "";
        _AlarmMessage = "";
        _Uid = uid;
        // Starts at the current time; each setter then adds 1, so a change always gives a larger
        // Modified than the one before it.
        _Modified = Calendar.getInstance().getTimeInMillis();
    }
    public UUID get_Uid() {
        return _Uid;
    }

    public Long get_AlarmTime() {
        return _AlarmTime;
    }

    public void set_AlarmTime(Long alarmTime) {
        _AlarmTime = alarmTime;
        _Modified ++;
    }

    public String get_AlarmMessage() {
        return _AlarmMessage;
    }

    public void set_AlarmMessage(String alarmMessage) {
        _AlarmMessage = alarmMessage;
        _Modified ++;
    }

    public String get_AlarmTitle() {
        return _AlarmTitle;
    }

    public void set_AlarmTitle(String alarmTitle) {
        _AlarmTitle = alarmTitle;
        _Modified ++;
    }

    public Long get_Modified() {
        return _Modified;
    }

    public void set_Modified(Long modified) {
        _Modified = modified;
    }

    public void Save( WalletDataHelper dataHelper)
    {
        Encryption enc = Encryption.getSystem();
        // INSERT OR REPLACE makes Save both create and update. Title and message are encrypted,
        // but the time stays plain so SQL can filter and sort on it.
        dataHelper.RunSql("INSERT OR REPLACE INTO Alarms (Uid,Time,Title,Message,Modified) VALUES (?,?,?,?,?)", new Object[]{_Uid.toString(), _AlarmTime, enc.encrypt(_AlarmTitle),enc.encrypt(_AlarmMessage),_Modified});
    }

    public static AlarmItem getItem(UUID alarmUid, WalletDataHelper dataHelper) {
        Cursor cursor = dataHelper.getCursor("SELECT * FROM Alarms WHERE Uid=?", new String[]{alarmUid.toString()});
        try {
            if (cursor.moveToNext())
                return CreateFromCursor(cursor);
            return null;
        } finally {
            if (!cursor.isClosed())
                cursor.close();
        }
    }
    public static AlarmItem getItem(UUID alarmUid) {
        Wallet w = Wallet.Current();
        if(w == null)
            return null;
        return getItem(alarmUid, w.getData());
    }

    public static AlarmItem getNextItem( WalletDataHelper dataHelper)
    {
        // Time 0 marks a disabled alarm. Ordering by time gives the earliest one, even if that
        // time is already past.
        Cursor cursor = dataHelper.getCursor("SELECT * FROM Alarms WHERE Time>0 ORDER BY Time Limit 1", null);
        try {
            if (cursor.moveToNext())
                return CreateFromCursor(cursor);

            return null;
        } finally {
            if (!cursor.isClosed())
                cursor.close();
        }
    }

    private static AlarmItem CreateFromCursor(Cursor cursor) {
        Encryption enc = Encryption.getSystem();
        AlarmItem item = new AlarmItem(UUID.fromString(cursor.getString(cursor.getColumnIndex("Uid"))));
        // Fields are set directly rather than through the setters, so loading does not bump
        // Modified.
        item._AlarmTime = cursor.getLong(cursor.getColumnIndex("Time"));
        item._AlarmTitle = enc.decrypt(cursor.getString(cursor.getColumnIndex("Title")));
        item._AlarmMessage = enc.decrypt(cursor.getString(cursor.getColumnIndex("Message")));
        item._Modified = cursor.getLong(cursor.getColumnIndex("Modified"));
        return item;
    }

    public void Delete(WalletDataHelper dataHelper)
    {
        dataHelper.RunSql("DELETE FROM ALARMS WHERE Uid=?", new String[] {_Uid.toString()});
    }


}
