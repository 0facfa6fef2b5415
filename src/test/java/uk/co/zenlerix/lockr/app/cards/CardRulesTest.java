package uk.co.zenlerix.lockr.app.cards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenlerix.lockr.app.cards.CardJobsTest.actionItem;
import static uk.co.zenlerix.lockr.app.cards.CardJobsTest.in;
import static uk.co.zenlerix.lockr.app.cards.CardJobsTest.press;
import static uk.co.zenlerix.lockr.app.cards.CardJobsTest.select;
import static uk.co.zenlerix.lockr.app.cards.CardJobsTest.settle;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.alarms.AlarmHelper;
import uk.co.zenlerix.lockr.common.Keep_;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.data.DataProvider;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.wheel.DateWheel;
import uk.co.zenlerix.lockr.wheel.WheelView;

/** The rules of when alarms are armed and re-armed, and what the generator draws from. */
public class CardRulesTest extends AppTest {

    @After
    public void clearKeep() {
        Keep_ keep = Keep_.getInstance_(ZenlerixApp.getInstance());
        keep.setSelectedItem(null);
        keep.setActionMode(null);
        FieldAdapter.SwipeEnabled = true;
    }

    /** A new wallet (now the current one) holding one card; returns the card. */
    static SafeItem walletWithCard(String wallet) {
        Wallet.Create(wallet, ePasswordType.TEXT, false, "pw", "hint");
        SafeItem group = SafeItem.AddGroup(UidHelper.getRoot, eIcon.Group.getUid(), "Reminders", "", 1, 8);
        return group.AddCard(eIcon.Visa.getUid(), wallet + " card", "", 1);
    }

    /** An alarm field saved as the field dialog saves it, then queued. */
    static SafeItem alarm(SafeItem card, String name, long time) {
        SafeItem field = card.AddField(name, String.valueOf(time), eFieldType.ALARM, 1);
        field.setAlarmEnabled(true);
        field.Save();
        AlarmHelper.QueueNewAlarm(field);
        return field;
    }

    static long daysAhead(int days, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 250);
        return c.getTimeInMillis();
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) ZenlerixApp.getInstance().getSystemService(Context.ALARM_SERVICE));
    }

    /** The field ids the armed alarms will fire for. */
    static List<UUID> armed() {
        List<UUID> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms())
            ids.add((UUID) shadowOf(a.operation).getSavedIntent().getSerializableExtra("Uid"));
        return ids;
    }

    static ShadowAlarmManager.ScheduledAlarm armedFor(SafeItem field) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms())
            if (field.getId().equals(shadowOf(a.operation).getSavedIntent().getSerializableExtra("Uid"))) return a;
        return null;
    }

    static String storedAlarms(String wallet) {
        WalletDataHelper data = new WalletDataHelper(Wallet.getWalletNameWithExtension(wallet));
        try {
            return data.getScalarResult("SELECT COUNT(*) FROM Alarms", null, "");
        } finally {
            data.Close();
        }
    }

    @Test
    public void alarmsArmTheEarliestOnTheMinuteAndAPastTimeIsNeverQueued() {
        SafeItem card = walletWithCard("Home");
        long sooner = daysAhead(1, 8, 0, 30);
        SafeItem first = alarm(card, "Sooner", sooner);
        SafeItem later = alarm(card, "Later", daysAhead(2, 10, 15, 42));
        SafeItem past = alarm(card, "Past", daysAhead(-1, 9, 0, 0));

        assertEquals(1, armed().size());
        assertEquals(sooner - 30_000, armedFor(first).getTriggerAtMs());
        assertNull(armedFor(later));
        assertNull(armedFor(past));
        assertEquals("2", storedAlarms("Home"));
    }

    /** Opens the card screen as the folder list launches it. */
    static ActivityCard launch(SafeItem card) {
        Activity folders = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCard.Launch(folders, null, Wallet.Current().getName(), card, DataProvider.eMode.Card, false);
        ActivityCard open = Robolectric.buildActivity(ActivityCard.class, shadowOf(folders).getNextStartedActivityForResult().intent).setup().visible().get();
        settle();
        return open;
    }

    @Test
    public void theAlarmIconTurnsAnAlarmOffArmingTheNextAndOnAgain() {
        SafeItem card = walletWithCard("Home");
        SafeItem sooner = alarm(card, "Sooner", daysAhead(1, 8, 0, 0));
        SafeItem later = alarm(card, "Later", daysAhead(2, 8, 0, 0));
        ActivityCard open = launch(card);

        CardJobsTest.row(open, "Sooner")._actionIcon.performClick();
        settle();
        assertNull(armedFor(sooner));
        assertNotNull(armedFor(later));
        assertEquals("1", storedAlarms("Home"));
        assertFalse(SafeItem.get(sooner.getId()).isAlarmEnabled());

        CardJobsTest.row(open, "Sooner")._actionIcon.performClick();
        settle();
        assertNotNull(armedFor(sooner));
        assertEquals("2", storedAlarms("Home"));
    }

    @Test
    public void anAlarmTurnedOffThroughTheQueueIsCancelledAndTheNextArmed() {
        SafeItem card = walletWithCard("Home");
        SafeItem sooner = alarm(card, "Sooner", daysAhead(1, 8, 0, 0));
        SafeItem later = alarm(card, "Later", daysAhead(2, 8, 0, 0));
        sooner.setAlarmEnabled(false);
        AlarmHelper.QueueNewAlarm(sooner);
        assertNull(armedFor(sooner));
        assertNotNull(armedFor(later));
    }

    @Test
    public void eachWalletsAlarmNotificationOpensItsOwnWallet() {
        SafeItem home = alarm(walletWithCard("Home"), "Renew", daysAhead(1, 8, 0, 0));
        SafeItem work = alarm(walletWithCard("Work"), "Standup", daysAhead(1, 9, 0, 0));
        Wallet.getWallet("Home").Close();
        Wallet.getWallet("Work").Close();
        alarmManager().fireAlarm(armedFor(home));
        alarmManager().fireAlarm(armedFor(work));
        settle();
        List<Notification> shown = shadowOf((NotificationManager) ZenlerixApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            String wallet = shadowOf(n.contentIntent).getSavedIntent().getStringExtra("Wallet");
            assertEquals(wallet + " card (" + wallet + ")", n.extras.getString(Notification.EXTRA_TITLE));
        }
    }

    @Test
    public void anAlarmFiringWhileLockedNotifiesAndArmsTheNextAndBootRearmsEveryWallet() {
        SafeItem home = walletWithCard("Home");
        SafeItem sooner = alarm(home, "Sooner", daysAhead(1, 8, 0, 0));
        SafeItem later = alarm(home, "Later", daysAhead(3, 8, 0, 0));
        SafeItem work = alarm(walletWithCard("Work"), "Standup", daysAhead(2, 9, 0, 0));
        Wallet.getWallet("Home").Close();
        Wallet.getWallet("Work").Close();
        assertNull(Wallet.Current());

        alarmManager().fireAlarm(armedFor(sooner));
        settle();
        Notification shown = shadowOf((NotificationManager) ZenlerixApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Home card (Home)", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sooner", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("1", storedAlarms("Home"));
        assertNotNull("the next one armed", armedFor(later));

        ShadowAlarmManager.reset();
        ZenlerixApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(ZenlerixApp.getInstance().getPackageName()));
        settle();
        assertEquals(2, armed().size());
        assertNotNull(armedFor(later));
        assertNotNull(armedFor(work));
    }

    @Test
    public void theDayWheelCountsTheMonthShownAndADateIsSetWhicheverMonthIsShown() {
        DateWheel picker = new DateWheel(ZenlerixApp.getInstance());
        Calendar date = Calendar.getInstance();
        date.set(2031, Calendar.FEBRUARY, 10);
        picker.setDate(date);
        date.set(2031, Calendar.JANUARY, 31);
        picker.setDate(date);
        assertEquals(Calendar.JANUARY, picker.getDate().get(Calendar.MONTH));
        assertEquals(31, picker.getDate().get(Calendar.DAY_OF_MONTH));

        ((WheelView) picker.getChildAt(1)).setCurrentItem(Calendar.FEBRUARY);
        assertEquals(28, ((WheelView) picker.getChildAt(0)).getViewAdapter().getItemsCount());
        assertEquals(Calendar.FEBRUARY, picker.getDate().get(Calendar.MONTH));
        assertEquals(28, picker.getDate().get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aRecycledSwitchRowBoundToAnotherSwitchSavesNothing() {
        SafeItem card = walletWithCard("Home");
        SafeItem alerts = card.AddField("Alerts", "1", eFieldType.SWITCH, 1);
        SafeItem paperless = card.AddField("Paperless", "", eFieldType.SWITCH, 2);
        for (SafeItem f : new SafeItem[]{alerts, paperless}) {
            f.setViewType((byte) 0); // as the field dialog saves it
            f.Save();
        }
        ActivityCard open = launch(card);
        int at = CardJobsTest.row(open, "Paperless").getAdapterPosition();
        FieldAdapter.MyFieldViewHolder row = CardJobsTest.row(open, "Alerts");
        ((RecyclerView) row.itemView.getParent()).getAdapter().bindViewHolder(row, at);
        assertFalse(row._switch.isChecked());
        assertEquals("", SafeItem.get(paperless.getId()).getValue());
    }

    @Test
    public void theGeneratorDrawsEachCountFromItsSetAndNumberFieldsGetDigitsOnly() {
        SafeItem card = walletWithCard("Home");
        card.AddField("Password", "", eFieldType.TEXT, 1);
        card.AddField("Pin", "", eFieldType.GENERAL_NUMBER, 2);
        ActivityCard open = launch(card);

        select(open, "Password");
        actionItem(open, R.id.mnuGeneratePassword);
        DialogFragment gen = (DialogFragment) open.getSupportFragmentManager().findFragmentByTag("dialogPasswordGenerator");
        String password = ((TextView) in(gen, R.id.txtGeneratedPassword)).getText().toString();
        // The defaults: 3 lower case, 3 upper case, 1 digit, 1 symbol.
        assertEquals(8, password.length());
        assertEquals(3, password.replaceAll("[^abcdefghijklmnopqrstuvwxyz]", "").length());
        assertEquals(3, password.replaceAll("[^A-Z]", "").length());
        assertEquals(1, password.replaceAll("[^0-9]", "").length());
        assertEquals(1, password.replaceAll("[^!$%^&*()\\-+?<>]", "").length());
        press(gen, R.id.btnCancel);

        // With the action mode still open, a tap moves it to the number field.
        CardJobsTest.row(open, "Pin")._container.performClick();
        settle();
        actionItem(open, R.id.mnuGeneratePassword);
        gen = (DialogFragment) open.getSupportFragmentManager().findFragmentByTag("dialogPasswordGenerator");
        assertEquals(View.GONE, in(gen, R.id.laySymbols).getVisibility());
        ((SeekBar) in(gen, R.id.SeekNumeric)).setProgress(6);
        String pin = ((TextView) in(gen, R.id.txtGeneratedPassword)).getText().toString();
        assertTrue(pin, pin.matches("[0-9]{6}"));
        press(gen, R.id.btnOK);
        assertEquals(pin, SafeItem.get(CardJobsTest.row(open, "Pin").getItem().getId()).getValue());
    }
}
