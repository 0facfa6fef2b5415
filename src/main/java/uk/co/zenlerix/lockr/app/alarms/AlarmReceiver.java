package uk.co.zenlerix.lockr.app.alarms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.common.Imaging;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;

/**
 * Fires when a scheduled alarm comes due: it shows the notification, then removes the alarm and
 * schedules the wallet's next one.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            // Putting a UUID extra stores it as Serializable, so it has to be read back with
            // getSerializable.
            UUID uid =(UUID)extras.getSerializable("Uid");
            String message = extras.getString("Message");
            String title = extras.getString("Title");
            String walletName = extras.getString("WalletName");
            Log.v(TAG, "Alarm Fired :" + title + "-" + message + "-" + walletName);
            triggerNotification(uid, title, message, Wallet.getWalletNameWithExtension(walletName));
            // Deleting also calls SetNextAlarm, so the next alarm in this wallet only gets
            // scheduled after this one fires.
            AlarmHelper.DeleteAlarm(uid, walletName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void triggerNotification(UUID safeItemUid, String title, String message, String walletFileName) {
        NotificationManager notificationManager = (NotificationManager) ZenlerixApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O notifications need a channel. Creating one that already exists does
            // nothing, so doing it on every alarm is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("Default",
                    "Default",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        WalletDataHelper dataHelper;
        boolean isCurrent = false;
        // The current wallet's name is compared with the name including its extension, so it must
        // match the stored name in that form.
        if (Wallet.Current() != null && Wallet.Current().getName().equals(walletFileName))
        {
            isCurrent = true;
            dataHelper = Wallet.Current().getData();
        }
        else
        {
            if(WalletDataHelper.SanityCheck(Wallet.getWalletNameWithExtension(walletFileName)).toastIfMessage()) return;
            dataHelper = new WalletDataHelper(Wallet.getWalletNameWithExtension(walletFileName));
        }
        try {

            // The title and text come from the alarm extras, but the item and its parent are
            // looked up again; if either is gone, no notification is shown.
            SafeItem si = SafeItem.get(dataHelper, safeItemUid);
            if (si == null)
                return;
            SafeItem parent = SafeItem.get(dataHelper, si.getParentId());
            if (parent == null)
                return;
            Bitmap wIcon = Imaging.drawableToBitmap(parent.getDrawable());
            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.setClass(ZenlerixApp.getInstance(), ActivityLogin_.class);
            notificationIntent.putExtra("Wallet", Wallet.getWalletNameWithoutExtension(walletFileName));
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // The request code comes from the item's Uid, as the notification id does, so each
            // notification keeps its own PendingIntent and Wallet extra (FLAG_UPDATE_CURRENT only
            // refreshes a repeat for the same item).
            PendingIntent intent = PendingIntent.getActivity(ZenlerixApp.getInstance(), safeItemUid.hashCode(),
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ZenlerixApp.getInstance(), "Default");


            builder.setContentIntent(intent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(wIcon)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)


                    .setLights(0x00a2ff00, 500, 1000)
                    .setContentTitle(title + " (" + Wallet.getWalletNameWithoutExtension(walletFileName) + ")")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(message);
            Notification notification = builder.build();
            // The id comes from the item's Uid, so a repeat alarm for the same item replaces its
            // notification instead of stacking.
            notificationManager.notify(safeItemUid.hashCode(), notification);
            Log.v(TAG, "Notification Sent");

        }
        finally
        {
            if(!isCurrent)
                dataHelper.Close();
        }
    }
}
