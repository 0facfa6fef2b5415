package uk.co.zenlerix.lockr.app.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;

/**
 * Schedules one Android alarm per wallet, always for that wallet's earliest pending AlarmItem; the
 * rest wait until it fires or is deleted.
 */
public class AlarmHelper {
    private static final String TAG = AlarmHelper.class.getSimpleName();

    public static void QueueNewAlarm(SafeItem item) {
        AlarmItem alarmItem = AlarmItem.getItem(item.getId());
        // A disabled item keeps its row but with time 0, which getNextItem skips, so it is never
        // scheduled again; if it is the one scheduled, that is cancelled and the next one set.
        if (!item.isAlarmEnabled()) {
            if (alarmItem != null) {
                SetAlarm(alarmItem, Wallet.Current().getName(), false);
                alarmItem.set_AlarmTime(0L);
                alarmItem.Save(Wallet.Current().getData());
                SetNextAlarm(Wallet.Current().getName());
            }
            return;
        }
        if (alarmItem == null)
            alarmItem = new AlarmItem(item.getId());
        // Without a parent there is no title, so the alarm row is neither created nor updated.
        SafeItem parent = SafeItem.get(item.getParentId());
        if (parent == null)
            return;
        alarmItem.set_AlarmMessage(item.getName());
        alarmItem.set_AlarmTitle(parent.getName());
        // The item's value is parsed as epoch milliseconds; a non-numeric value throws
        // NumberFormatException here.
        alarmItem.set_AlarmTime(Long.valueOf(item.getValue()));
        alarmItem.Save(Wallet.Current().getData());
        SetNextAlarm(Wallet.Current().getName());
    }

    public static void DeleteAlarm(UUID safeItemId, String walletName) {
        boolean isCurrent = false;
        WalletDataHelper helper = null;
        try
        {
            // The open current wallet is reused and must not be closed; any other wallet is opened
            // here and closed in finally.
            if (Wallet.Current() != null && Wallet.Current().getName().equals(walletName))
            {
                isCurrent = true;
                helper = Wallet.Current().getData();
            }
            else
            {
                // Gives up quietly when the wallet file fails its check, so the alarm row is left
                // in place.
                if(WalletDataHelper.SanityCheck(Wallet.getWalletNameWithExtension(walletName)).toastIfMessage()) return;
                helper = new WalletDataHelper(Wallet.getWalletNameWithExtension(walletName));
            }
            AlarmItem alarmItem = AlarmItem.getItem(safeItemId, helper);
            if (alarmItem == null)
                return;
            // Cancel before deleting the row: the cancel needs the row's Uid to rebuild the same
            // PendingIntent.
            SetAlarm(alarmItem, walletName, false);
            alarmItem.Delete(helper);
            // After removal the next earliest alarm of this wallet takes over.
            SetNextAlarm(walletName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (!isCurrent && helper != null)
                helper.Close();
        }
    }

    /**
     * Works only on the current wallet; Wallet.Current() must not be null here.
     */
    public static void DeleteAlarm(UUID safeItemId) {
        AlarmItem alarmItem = AlarmItem.getItem(safeItemId);
        if (alarmItem == null)
            return;
        SetAlarm(alarmItem, Wallet.Current().getName(), false);
        alarmItem.Delete(Wallet.Current().getData());
        SetNextAlarm(Wallet.Current().getName());
    }

    public static void DeleteAlarm(SafeItem item) {
        DeleteAlarm(item.getId());
    }

    public static void SetNextAlarm(String walletName) {
        boolean isCurrent = false;
        WalletDataHelper helper = null;
        try {
            if (Wallet.Current() != null && Wallet.Current().getName().equals(walletName))
            {
                isCurrent = true;
                helper = Wallet.Current().getData();
            }
            else
            {
                if(WalletDataHelper.SanityCheck(Wallet.getWalletNameWithExtension(walletName)).toastIfMessage()) return;
                helper = new WalletDataHelper(Wallet.getWalletNameWithExtension(walletName));
            }
            AlarmItem alarmItem = AlarmItem.getNextItem(helper);
            if (alarmItem != null) {
                SetAlarm(alarmItem, walletName, true);
                Log.v(TAG, "Alarm Set for " + walletName);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (!isCurrent && helper != null)
                helper.Close();
        }
    }

    public static void SetAlarm(AlarmItem alarmItem, String walletName, boolean enable)
    {
        Intent myIntent = new Intent(ZenlerixApp.getInstance(), AlarmReceiver.class);
        myIntent.putExtra("Uid", alarmItem.get_Uid());
        myIntent.putExtra("Title", alarmItem.get_AlarmTitle());
        myIntent.putExtra("Message", alarmItem.get_AlarmMessage());
        myIntent.putExtra("WalletName", walletName);
        // The request code comes from the Uid hash, so enabling and cancelling the same item
        // address the same PendingIntent, and items in different wallets with equal Uids share
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ZenlerixApp.getInstance(), alarmItem.get_Uid().hashCode(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarmItem.get_AlarmTime());
        // Drops the seconds so the alarm fires at the start of the minute, e.g. 10:15:42 becomes
        // 10:15:00; milliseconds are kept. The rounded time is only set on the object, not saved.
        cal.set(Calendar.SECOND,0);
        alarmItem.set_AlarmTime(cal.getTimeInMillis());
        AlarmManager alarmManager = (AlarmManager) ZenlerixApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        if (enable)
        {
            // From KitKat on, set() may be batched and delayed, so setExact keeps the reminder on
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmItem.get_AlarmTime(), pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmItem.get_AlarmTime(), pendingIntent);
        }
        else
        {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * A failure in one wallet is caught inside SetNextAlarm, so the loop goes on to the others.
     */
    public static void ResetAllAlarms() {
        try {
            for (String walletName : Wallet.getAllWalletNames()) {
                SetNextAlarm(walletName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    }
