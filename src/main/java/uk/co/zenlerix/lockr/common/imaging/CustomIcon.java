package uk.co.zenlerix.lockr.common.imaging;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;

/**
 * Icons the user made from pictures. They live in the current wallet's Icons table, stored the
 * way SafeItem.SaveWithImage stores field pictures (encrypted image bytes, Enc=1), and are read
 * back through Imaging.DecryptImage. Deleting only stamps Trashed, so it can be undone, and
 * Wallet.EmptyTrash removes the row for good. Built-in icons have uids starting with "00000000";
 * field pictures share the table and are told apart by being the Value of a THUMBNAIL item.
 */
public class CustomIcon {

    /**
     * Never null: a missing or unreadable icon gives the error placeholder.
     */
    public static Drawable getIcon(String uid) {
        Bitmap bm = ZenlerixApp.getImager().DecryptImage(Wallet.Current(), uid);
        return new BitmapDrawable(ZenlerixApp.getInstance().getResources(), bm);
    }

    /**
     * Uids of the custom icons not in the trash, oldest first.
     */
    public static List<String> getAll() {
        List<String> icons = new ArrayList<>();
        Wallet w = Wallet.Current();
        if (w == null || w.getData() == null)
            return icons;

        try {
            // Field pictures are in the same table: their uids are the (encrypted) Values of
            // THUMBNAIL items, trashed or not.
            Set<String> pictures = new HashSet<>();
            Cursor c = w.getData().getCursor("SELECT Value FROM Items WHERE Type=?",
                    new String[]{String.valueOf(eFieldType.THUMBNAIL.getValue())});
            while (c.moveToNext())
                pictures.add(w.getEnc().decrypt(c.getString(0)));
            c.close();

            c = w.getData().getCursor("SELECT Uid FROM Icons WHERE Trashed=0 ORDER BY Created", null);
            while (c.moveToNext()) {
                String uid = c.getString(0);
                if (uid != null && !uid.startsWith("00000000") && !pictures.contains(uid))
                    icons.add(uid);
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return icons;
    }

    public static boolean Save(String uid, Bitmap bitmap) {
        Wallet w = Wallet.Current();
        if (w == null || w.getEnc() == null || w.getData() == null || bitmap == null)
            return false;

        try {
            // PNG keeps the transparency an icon may have.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
            Object[] args = {
                    uid,
                    w.getEnc().encrypt(stream.toByteArray()),
                    1,
                    now,
                    now,
                    "0"};
            w.getData().RunSql("INSERT OR REPLACE INTO Icons (Uid,Icon,Enc,Created,Modified,Trashed) VALUES (?,?,?,?,?,?)", args);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Moves the icon to the trash. False when there is no such icon outside the trash.
     */
    public static boolean Remove(UUID uid) {
        Wallet w = Wallet.Current();
        if (w == null || w.getData() == null || uid == null)
            return false;

        try {
            String found = w.getData().getScalarResult("SELECT COUNT(*) FROM Icons WHERE Uid=? AND Trashed=0",
                    new String[]{uid.toString()}, "0");
            if ("0".equals(found))
                return false;

            String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
            w.getData().RunSql("UPDATE Icons SET Modified=?,Trashed=? WHERE Uid=?", new Object[]{now, now, uid.toString()});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Takes the icon back out of the trash (the undo of Remove).
     */
    public static boolean Restore(UUID uid) {
        Wallet w = Wallet.Current();
        if (w == null || w.getData() == null || uid == null)
            return false;

        try {
            String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
            w.getData().RunSql("UPDATE Icons SET Modified=?,Trashed=0 WHERE Uid=?", new Object[]{now, uid.toString()});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
