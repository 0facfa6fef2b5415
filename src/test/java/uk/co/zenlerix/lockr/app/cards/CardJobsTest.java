package uk.co.zenlerix.lockr.app.cards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.alarms.AlarmReceiver;
import uk.co.zenlerix.lockr.app.dialogs.dialogEditField;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.app.folders.FolderListAdapter;
import uk.co.zenlerix.lockr.app.folders.fragFolderList;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.common.ActivityFunctions_;
import uk.co.zenlerix.lockr.common.Keep_;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.imaging.CropActivity;
import uk.co.zenlerix.lockr.common.imaging.CustomIcon;
import uk.co.zenlerix.lockr.wheel.DateWheel;
import uk.co.zenlerix.lockr.wheel.WheelView;

/** A card opened from the folder list after the login screen lets the user in. */
@Config(shadows = CardJobsTest.GalleryShadow.class)
public class CardJobsTest extends AppTest {


    /**
     * The host hands back a blank 100x100 bitmap for any picture; the system reads the picture's
     * stream, as done here.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryShadow {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    ActivityFolders_ folders;
    ActivityCard card;
    ShadowActivity.IntentForResult opened;

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Starts the app, makes a wallet with the sample cards and logs in as the login screen does. */
    void login() {
        ActivityLogin_ login = TestHost.startApp().get();
        Wallet.Create("Home", ePasswordType.TEXT, true, "secret", "hint");
        assertNotNull(Wallet.AttemptLogin("Home", "secret", null).wallet);
        login.IsLoggedIn("Home", ePasswordType.TEXT, null);
        folders = Robolectric.buildActivity(ActivityFolders_.class, shadowOf(login).getNextStartedActivity()).setup().visible().get();
        settle();
    }

    /** The folder list's row showing that name. */
    FolderListAdapter.SafeItemViewHolder folderRow(String name) {
        fragFolderList fl = (fragFolderList) folders.getSupportFragmentManager().findFragmentById(R.id.centerFrame);
        RecyclerView rows = fl.getView().findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            FolderListAdapter.SafeItemViewHolder h = (FolderListAdapter.SafeItemViewHolder) rows.getChildViewHolder(rows.getChildAt(i));
            if (name.equals(h._textView1.getText().toString())) return h;
        }
        fail("no folder row " + name);
        return null;
    }

    /** Taps the card's row in the folder list and starts the card screen the tap asked for. */
    ActivityCard openCard(String name) {
        folderRow(name)._container.performClick();
        opened = shadowOf(folders).getNextStartedActivityForResult();
        assertEquals(ActivityCard.CARD_CLOSED, opened.requestCode);
        card = Robolectric.buildActivity(ActivityCard.class, opened.intent).setup().visible().get();
        settle();
        return card;
    }

    /** Leaves the card with Back; the folder list gets the card's result (CardClosed). */
    void closeCard() {
        card.onBackPressed();
        assertTrue(card.isFinishing());
        assertEquals(card.cardID, shadowOf(card).getResultIntent().getSerializableExtra("CARDID"));
        shadowOf(folders).receiveResult(opened.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        settle();
    }

    /** The shown row of the field with that name, scrolled into view. */
    static FieldAdapter.MyFieldViewHolder row(ActivityCard card, String name) {
        RecyclerView list = card.getSupportFragmentManager().findFragmentById(R.id.centerFrame).getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            FieldAdapter.MyFieldViewHolder h = (FieldAdapter.MyFieldViewHolder) list.findViewHolderForAdapterPosition(i);
            if (h != null && name.equals(h.getItem().getName())) return h;
        }
        fail("no row " + name);
        return null;
    }

    @After
    public void restore() {
        Keep_ keep = Keep_.getInstance_(ZenlerixApp.getInstance());
        keep.setSelectedItem(null);
        keep.setActionMode(null);
        FieldAdapter.SwipeEnabled = true;
        Wearable.setConnectedNodes(null);
    }

    @Test
    public void openCardAndUseFieldActions() {
        login();
        SafeItem savings = folderRow("Savings account").getItem();
        Calendar due = Calendar.getInstance();
        due.set(2030, Calendar.MARCH, 4, 0, 0, 0);
        savings.AddField("Renewal", String.valueOf(due.getTimeInMillis()), eFieldType.FULL_DATE, 8);
        SafeItem photo = savings.AddField("Photo", UUID.randomUUID().toString(), eFieldType.THUMBNAIL, 9);
        photo.setViewType((byte) 0);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        assertTrue(photo.SaveWithImage(picture));
        openCard("Savings account");

        row(card, "Contact Number")._actionIcon.performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+44 (161) 111 2222", dial.getDataString());

        row(card, "Email Address")._actionIcon.performClick();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:?to=fake@address.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        row(card, "Web Site")._actionIcon.performClick();
        assertEquals("http://www.fakesite.com", shadowOf(card).getNextStartedActivity().getDataString());

        row(card, "Renewal")._actionIcon.performClick();
        assertEquals("content://com.android.calendar/time/" + due.getTimeInMillis(), shadowOf(card).getNextStartedActivity().getDataString());

        // The picture's row shows its 160x120 thumbnail.
        Drawable thumb = row(card, "Photo")._actionIcon.getDrawable();
        assertEquals(160, ((BitmapDrawable) ((TransitionDrawable) thumb).getDrawable(1)).getBitmap().getWidth());
        row(card, "Photo")._actionIcon.performClick();
        Intent view = shadowOf(card).getNextStartedActivity();
        assertEquals(ActivityViewImage.class.getName(), view.getComponent().getClassName());
        ActivityViewImage viewer = Robolectric.buildActivity(ActivityViewImage.class, view).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertTrue(Color.red(shown.getPixel(20, 15)) > 240 && Color.green(shown.getPixel(20, 15)) < 16);
        closeCard();
    }

    // ---- helpers for the field dialogs

    /** Opens the card's field button and taps the type's small button; returns the field dialog it opened. */
    dialogEditField addField(int typeLabel) {
        card.fab.performClick();
        for (int i = 0; i < card.fabFields.getChildCount(); i++) {
            View r = card.fabFields.getChildAt(i);
            if (card.getString(typeLabel).equals(((TextView) r.findViewById(R.id.label)).getText().toString())) r.performClick();
        }
        settle();
        return (dialogEditField) card.getSupportFragmentManager().findFragmentByTag("editfielddialog");
    }

    static <T extends View> T in(DialogFragment f, int id) {
        return f.getDialog().findViewById(id);
    }

    static void press(DialogFragment f, int button) {
        in(f, button).performClick();
        settle();
    }

    /** Turns the date wheels to a day (and time, where shown), as a user scrolls them. */
    static void turnWheels(DialogFragment f, int year, int month, int day, int hour, int minute) {
        DateWheel picker = in(f, R.id.picker);
        ((WheelView) picker.getChildAt(2)).setCurrentItem(year - 1900);
        ((WheelView) picker.getChildAt(1)).setCurrentItem(month);
        ((WheelView) picker.getChildAt(0)).setCurrentItem(day - 1);
        ((WheelView) picker.getChildAt(4)).setCurrentItem(hour);
        ((WheelView) picker.getChildAt(5)).setCurrentItem(minute);
    }

    /** The card's stored fields: decrypted name to decrypted value, trashed ones left out. */
    static Map<String, String> storedFields(UUID cardId) {
        Map<String, String> fields = new HashMap<>();
        Cursor c = Wallet.Current().getData().getCursor("SELECT Name,Value FROM Items WHERE ParentId=? AND Trashed=0", new String[]{cardId.toString()});
        while (c.moveToNext())
            fields.put(Wallet.Current().getEnc().decrypt(c.getString(0)), Wallet.Current().getEnc().decrypt(c.getString(1)));
        c.close();
        return fields;
    }

    static final Uri GALLERY_PICTURE = Uri.parse("content://uk.co.zenlerix.lockr.test.gallery/images/1");

    /** The gallery the picker stands for: one 1200x800 photo, served at GALLERY_PICTURE. */
    static void serveGalleryPicture() {
        Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        shadowOf(ZenlerixApp.getInstance().getContentResolver()).registerInputStreamSupplier(GALLERY_PICTURE, () -> new ByteArrayInputStream(bytes));
    }

    /** Answers the picker the fragment started with the gallery photo, then OKs the crop screen the fragment starts next. */
    void pickGalleryPicture() {
        ShadowActivity.IntentForResult picker = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(card).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(GALLERY_PICTURE));
        settle();
        ShadowActivity.IntentForResult cropping = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cropping.intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropping.intent).setup().visible().get();
        crop.findViewById(R.id.btnOK).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(card).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        settle();
    }

    @Test
    public void addAndEditEachFieldType() {
        login();
        openCard("Savings account");
        UUID cardId = card.cardID;

        // A slip: the wrong type is tapped and cancelled; the field it had stored is gone again.
        int before = storedFields(cardId).size();
        press(addField(R.string.f_Text), R.id.btnCancel);
        assertEquals(0, Integer.parseInt(Wallet.Current().getData().getScalarResult(
                "SELECT COUNT(*) FROM Items WHERE ParentId=? AND Trashed=1", new String[]{cardId.toString()}, "0")));

        dialogEditField d = addField(R.string.f_Text);
        ((EditText) in(d, R.id.txtLine1)).setText("Memorable word");
        ((EditText) in(d, R.id.txtLine2)).setText("pineapple");
        press(d, R.id.btnOK);

        d = addField(R.string.f_GeneralNumber);
        ((EditText) in(d, R.id.txtLine1)).setText("Customer number");
        ((EditText) in(d, R.id.txtLine2)).setText("4711");
        press(d, R.id.btnOK);

        d = addField(R.string.f_FullDate);
        ((EditText) in(d, R.id.txtLine1)).setText("Opened");
        turnWheels(d, 2031, Calendar.JUNE, 15, 0, 0);
        press(d, R.id.btnOK);

        d = addField(R.string.f_Switch);
        ((EditText) in(d, R.id.txtLine1)).setText("Paperless");
        press(d, R.id.btnOK);
        row(card, "Paperless")._switch.performClick();

        d = addField(R.string.f_divider);
        ((EditText) in(d, R.id.txtLine1)).setText("Extras");
        press(d, R.id.btnOK);

        serveGalleryPicture();
        d = addField(R.string.f_Thumbnail);
        ((EditText) in(d, R.id.txtLine1)).setText("Card photo");
        in(d, R.id.imgChangeImage).performClick();
        pickGalleryPicture();
        press(d, R.id.btnOK);

        // Editing: tap a row, change its value.
        row(card, "Memorable word")._container.performClick();
        settle();
        d = (dialogEditField) card.getSupportFragmentManager().findFragmentByTag("editfielddialog");
        ((EditText) in(d, R.id.txtLine2)).setText("mango");
        press(d, R.id.btnOK);

        Map<String, String> f = storedFields(cardId);
        assertEquals(before + 6, f.size());
        assertEquals("mango", f.get("Memorable word"));
        assertEquals("4711", f.get("Customer number"));
        Calendar opened = Calendar.getInstance();
        opened.setTimeInMillis(Long.parseLong(f.get("Opened")));
        assertEquals(2031, opened.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, opened.get(Calendar.MONTH));
        assertEquals(15, opened.get(Calendar.DAY_OF_MONTH));
        assertEquals("1", f.get("Paperless"));
        assertTrue(f.containsKey("Extras"));
        Bitmap stored = ZenlerixApp.getImager().DecryptImage(Wallet.Current(), f.get("Card photo"));
        assertEquals(640, stored.getWidth());
        assertEquals(427, stored.getHeight());
        assertEquals("1", Wallet.Current().getData().getScalarResult("SELECT Enc FROM Icons WHERE Uid=?", new String[]{f.get("Card photo")}, "0"));
    }

    @Test
    public void backOnANewFieldRemovesItAsCancelDoesAndItsOptionsOpenToTheirHeight() {
        login();
        openCard("Savings account");
        dialogEditField d = addField(R.string.f_Text);
        ViewGroup options = in(d, R.id.advanced);
        in(d, R.id.expand).performClick();
        long duration = options.getAnimation().getDuration();
        settle();
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals((int) (options.getHeight() / options.getResources().getDisplayMetrics().density), duration);

        d.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertNull(card.getSupportFragmentManager().findFragmentByTag("editfielddialog"));
        assertEquals("0", Wallet.Current().getData().getScalarResult(
                "SELECT COUNT(*) FROM Items WHERE ParentId=? AND Trashed=1", new String[]{card.cardID.toString()}, ""));
    }

    /** Long-presses a field's row: the field action mode opens for it. */
    static void select(ActivityCard card, String field) {
        row(card, field)._container.performLongClick();
        settle();
    }

    /** Taps an item of the field action mode's bar. */
    static void actionItem(ActivityCard card, int id) {
        View item = card.getWindow().getDecorView().findViewById(id);
        assertNotNull("action mode item shown", item);
        item.performClick();
        settle();
    }

    @Test
    public void copyFieldValueToClipboard() {
        login();
        openCard("Savings account");
        select(card, "Sort Code");
        actionItem(card, R.id.mnuCopyToClip);
        ClipData clip = ((ClipboardManager) ZenlerixApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("Lockr", clip.getDescription().getLabel().toString());
        assertEquals("11 22 33", clip.getItemAt(0).getText().toString());
    }

    @Test
    public void generatePasswordWithTheGeneratorSettings() {
        login();
        openCard("Savings account");
        select(card, "Account Number");
        actionItem(card, R.id.mnuGeneratePassword);
        DialogFragment gen = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("dialogPasswordGenerator");
        ((SeekBar) in(gen, R.id.seekLower)).setProgress(6);
        ((SeekBar) in(gen, R.id.SeekUpper)).setProgress(0);
        ((SeekBar) in(gen, R.id.SeekNumeric)).setProgress(4);
        ((SeekBar) in(gen, R.id.SeekSymbol)).setProgress(2);
        String password = ((TextView) in(gen, R.id.txtGeneratedPassword)).getText().toString();
        press(gen, R.id.btnOK);

        assertEquals(6, (int) ZenlerixApp.prefs.PassgenLowerCase().get());
        assertEquals(12, password.length());
        assertEquals(6, password.replaceAll("[^a-z]", "").length());
        assertEquals(4, password.replaceAll("[^0-9]", "").length());
        assertEquals(password, storedFields(card.cardID).get("Account Number"));
    }

    @Test
    public void alarmFieldQueuesFiresAndIsRearmedAtBoot() {
        login();
        openCard("Savings account");
        Calendar when = Calendar.getInstance();
        int year = when.get(Calendar.YEAR) + 1;
        dialogEditField d = addField(R.string.f_Alarm);
        ((EditText) in(d, R.id.txtLine1)).setText("Renew card");
        turnWheels(d, year, Calendar.MARCH, 10, 9, 30);
        press(d, R.id.btnOK);

        String uid = Wallet.Current().getData().getScalarResult("SELECT Uid FROM Alarms", null, "");
        assertEquals(row(card, "Renew card").getItem().getId().toString(), uid);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ZenlerixApp.getInstance().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm armed = alarms.peekNextScheduledAlarm();
        when.setTimeInMillis(armed.getTriggerAtMs());
        assertEquals(year, when.get(Calendar.YEAR));
        assertEquals(9, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));
        assertEquals(0, when.get(Calendar.SECOND));

        // At boot the system has forgotten it; AutoStart arms it again from the stored row.
        ShadowAlarmManager.reset();
        ZenlerixApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(ZenlerixApp.getInstance().getPackageName()));
        settle();
        armed = alarms.peekNextScheduledAlarm();
        assertNotNull("re-armed at boot", armed);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(armed.operation).getSavedIntent().getComponent().getClassName());

        // It comes due: the notification shows and the row is gone.
        alarms.fireAlarm(armed);
        settle();
        Notification shown = shadowOf((NotificationManager) ZenlerixApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Savings account (Home)", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Renew card", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("0", Wallet.Current().getData().getScalarResult("SELECT COUNT(*) FROM Alarms", null, "0"));
    }

    @Test
    public void sendCardToWearAndDismiss() {
        Wearable.setConnectedNodes(Collections.singletonList(new Node() { }));
        login();
        openCard("Savings account");
        Menu menu = shadowOf(card).getOptionsMenu();
        assertTrue(menu.findItem(R.id.mnuWear).isVisible());
        assertTrue(shadowOf(card).clickMenuItem(R.id.mnuWear));
        settle();

        NotificationManager nm = (NotificationManager) ZenlerixApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification sent = shadowOf(nm).getNotification(501);
        assertNotNull(sent);
        assertEquals("Savings account", sent.extras.getString(Notification.EXTRA_TEXT));
        NotificationCompat.WearableExtender wear = new NotificationCompat.WearableExtender(sent);
        assertEquals(storedFields(card.cardID).size(), wear.getPages().size());

        PendingIntent dismiss = wear.getActions().get(0).getActionIntent();
        Robolectric.buildActivity(ActivityFunctions_.class, shadowOf(dismiss).getSavedIntent()).setup();
        assertNull(shadowOf(nm).getNotification(501));
    }

    @Test
    public void customIconFromPictureUsedThenDeletedAndRestored() {
        login();
        openCard("Savings account");
        serveGalleryPicture();

        card.backdrop.performClick();
        settle();
        DialogFragment chooser = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("dialogIconChooser");
        Toolbar bar = in(chooser, R.id.toolbar);
        bar.getMenu().performIdentifierAction(R.id.mnuCustomIcon, 0);
        pickGalleryPicture();

        String icon = Wallet.Current().getData().getScalarResult("SELECT Uid FROM Icons WHERE Enc=1 AND Trashed=0", null, "");
        assertEquals(icon, CustomIcon.getAll().get(0));
        // Tapped and chosen for the card: the card's icon is the cropped picture.
        RecyclerView grid = in(chooser, android.R.id.list);
        grid.scrollToPosition(0);
        settle();
        View custom = grid.findViewHolderForAdapterPosition(1).itemView;
        tap(custom);
        press(chooser, R.id.btnOK);
        assertEquals(icon, Wallet.Current().getData().getScalarResult("SELECT ImageId FROM Items WHERE Uid=?", new String[]{card.cardID.toString()}, ""));
        Bitmap shown = ((BitmapDrawable) SafeItem.get(card.cardID).getDrawable()).getBitmap();
        assertEquals(256, shown.getWidth());
        assertEquals(256, shown.getHeight());

        // Deleted from the chooser, then the chooser is cancelled: the icon comes back.
        card.backdrop.performClick();
        settle();
        chooser = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("dialogIconChooser");
        ((Toolbar) in(chooser, R.id.toolbar)).getMenu().performIdentifierAction(R.id.mnuDeleteIcon, 0);
        settle();
        String trashed = "SELECT Trashed FROM Icons WHERE Uid=?";
        assertNotEquals("0", Wallet.Current().getData().getScalarResult(trashed, new String[]{icon}, ""));
        assertTrue(CustomIcon.getAll().isEmpty());
        press(chooser, R.id.btnCancel);
        assertEquals("0", Wallet.Current().getData().getScalarResult(trashed, new String[]{icon}, ""));

        closeCard();
        assertEquals(icon, folderRow("Savings account").getItem().getImageId().toString());
    }

    @Test
    public void ungroupedCustomIconIsAddedFirstAndDeletedAlone() {
        ZenlerixApp.prefs.GroupIcons().put(false);
        login();
        openCard("Savings account");
        serveGalleryPicture();
        card.backdrop.performClick();
        settle();
        DialogFragment chooser = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("dialogIconChooser");
        RecyclerView grid = in(chooser, android.R.id.list);
        int icons = grid.getAdapter().getItemCount();
        Menu menu = ((Toolbar) in(chooser, R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.mnuCustomIcon, 0);
        pickGalleryPicture();
        assertEquals(icons + 1, grid.getAdapter().getItemCount());
        assertEquals(R.layout.singleicon, grid.getAdapter().getItemViewType(0));

        grid.scrollToPosition(0);
        settle();
        tap(grid.findViewHolderForAdapterPosition(0).itemView);
        menu.performIdentifierAction(R.id.mnuDeleteIcon, 0);
        settle();
        assertTrue(CustomIcon.getAll().isEmpty());
        assertEquals(icons, grid.getAdapter().getItemCount());
    }

    /** A finger down and up in the middle of the view. */
    static void tap(View v) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
