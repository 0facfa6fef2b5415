package uk.co.zenlerix.lockr.app.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.dialogs.dialogNewItem;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.app.sync.SyncJobsTest;
import uk.co.zenlerix.lockr.common.Keep_;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.data.DataProvider.eMode;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/** Inside a wallet, on ActivityFolders_ after the login screen lets the user in. */
@Config(qualifiers = "h2000dp") // tall enough to show every row of a view
public class FolderJobsTest extends AppTest {

    /** The folder screen as a user sees and presses it. */
    static final class Screen {
        static final String WALLET = "Home";
        static final String PASSWORD = "secret";
        ActivityFolders_ folders;

        /** Starts the app, makes the wallet with its sample data as the new-wallet dialog does, and logs in. */
        static Screen open() {
            Wallet.Create(WALLET, ePasswordType.TEXT, true, PASSWORD, "hint").Close();
            return login();
        }

        /** Logs in to the existing wallet from a fresh start of the app, as fragLogin and ActivityLogin do. */
        static Screen login() {
            ActivityLogin_ login = TestHost.startApp().get();
            assertNotNull(Wallet.AttemptLogin(WALLET, PASSWORD, null).wallet);
            login.IsLoggedIn(WALLET, ePasswordType.TEXT, null);
            Intent started = shadowOf(login).getNextStartedActivity();
            Screen s = new Screen();
            s.folders = Robolectric.buildActivity(ActivityFolders_.class, started).setup().visible().get();
            settle();
            return s;
        }

        /** Lets the screen's delayed steps and animations run (drawer 300 ms, FAB 1000 ms, dialogs 300 ms). */
        static void settle() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }

        static void reset() {
            Keep_ keep = Keep_.getInstance_(ZenlerixApp.getInstance());
            keep.setCutCopy(null);
            keep.setSelectedItem(null);
            keep.setActionMode(null);
            FolderListAdapter.ExpandEnabled = true;
        }

        fragFolderList list() {
            return (fragFolderList) folders.getSupportFragmentManager().findFragmentById(R.id.centerFrame);
        }

        List<FolderListAdapter.SafeItemViewHolder> rows() {
            RecyclerView rv = list().list;
            List<FolderListAdapter.SafeItemViewHolder> rows = new ArrayList<>();
            for (int i = 0; i < rv.getChildCount(); i++)
                rows.add((FolderListAdapter.SafeItemViewHolder) rv.getChildViewHolder(rv.getChildAt(i)));
            return rows;
        }

        /** The names on the rows the list shows. */
        List<String> shown() {
            List<String> names = new ArrayList<>();
            for (FolderListAdapter.SafeItemViewHolder h : rows()) names.add(h._textView1.getText().toString());
            return names;
        }

        FolderListAdapter.SafeItemViewHolder row(String name) {
            for (FolderListAdapter.SafeItemViewHolder h : rows())
                if (h._textView1.getText().toString().equals(name)) return h;
            throw new AssertionError("no row " + name + " in " + shown());
        }

        /** Taps a row: opens a folder, or restores an item in the trash. */
        void click(String name) {
            row(name)._container.performClick();
            settle();
        }

        /** A finger tap on a group row, which the list's expandable manager answers by expanding it. */
        void expand(String name) {
            RecyclerView rv = list().list;
            View text = row(name)._textView1;
            int[] at = new int[2], origin = new int[2];
            text.getLocationInWindow(at);
            rv.getLocationInWindow(origin);
            touch(rv, at[0] - origin[0] + text.getWidth() / 2f, at[1] - origin[1] + text.getHeight() / 2f);
            settle();
        }

        /** Long-presses a row and returns the action mode it opens. */
        ActionMode longPress(String name) throws ReflectiveOperationException {
            row(name)._container.performLongClick();
            settle();
            Field f = fragFolderList.class.getDeclaredField("_actionMode");
            f.setAccessible(true);
            ActionMode mode = (ActionMode) f.get(list());
            assertEquals(name, mode.getTitle());
            return mode;
        }

        /** Picks an entry of the long-press action mode's menu. */
        void pick(ActionMode mode, int id) {
            assertTrue(mode.getMenu().findItem(id).isVisible());
            mode.getMenu().performIdentifierAction(id, 0);
            settle();
        }

        /** Taps a drawer entry. */
        void drawer(int id) {
            folders.nav.getMenu().performIdentifierAction(id, 0);
            settle();
        }

        Menu toolbarMenu() {
            return folders.toolbar.getMenu();
        }

        Dialog dialog(String tag) {
            DialogFragment f = (DialogFragment) folders.getSupportFragmentManager().findFragmentByTag(tag);
            assertNotNull(tag, f);
            return f.getDialog();
        }

        boolean showing(String tag) {
            return folders.getSupportFragmentManager().findFragmentByTag(tag) != null;
        }

        /** Presses Yes on one of the app's option dialogs. */
        void yes(String tag) {
            ((android.app.AlertDialog) dialog(tag)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }

        void press(Dialog d, int button) {
            d.findViewById(button).performClick();
            settle();
        }

        /** Picks an icon in the open icon chooser and presses OK. */
        void chooseIcon(int position) {
            Dialog icons = dialog("dialogIconChooser");
            RecyclerView grid = icons.findViewById(android.R.id.list);
            View icon = grid.getChildAt(position);
            touch(icon, icon.getWidth() / 2f, icon.getHeight() / 2f);
            press(icons, R.id.btnOK);
        }

        static void type(Dialog d, int id, String text) {
            ((EditText) d.findViewById(id)).setText(text);
        }

        static void touch(View v, float x, float y) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }

        /** The stored item with this (decrypted) name; with several, the first one. */
        static SafeItem item(String name) {
            List<SafeItem> all = items(name);
            return all.isEmpty() ? null : all.get(0);
        }

        /** Every stored Items row with this (decrypted) name, trashed or not. */
        static List<SafeItem> items(String name) {
            List<SafeItem> found = new ArrayList<>();
            Cursor c = Wallet.Current().getData().getCursor("SELECT Uid, Name FROM Items", null);
            while (c.moveToNext())
                if (Wallet.Current().getEnc().decrypt(c.getString(1)).equals(name))
                    found.add(SafeItem.get(UUID.fromString(c.getString(0))));
            c.close();
            return found;
        }

        /** "name=value" of each stored field of a card. */
        static List<String> fields(SafeItem card) {
            List<String> all = new ArrayList<>();
            for (SafeItem f : SafeItem.getAll(card.getId())) all.add(f.getName() + "=" + f.getValue());
            java.util.Collections.sort(all);
            return all;
        }
    }

    Screen s;

    @After
    public void resetKeep() {
        Screen.reset();
    }

    @Test
    public void drawerSwitchesBetweenTheWalletViewsAndAnUnlicensedUserSeesTheAd() {
        s = Screen.open();
        assertEquals(eMode.Normal, s.list().getMode());
        assertTrue(s.shown().toString(), s.shown().containsAll(Arrays.asList("Finance", "Credit Cards", "Bank Accounts")));
        assertEquals(View.VISIBLE, s.list().ad.getVisibility());

        s.drawer(R.id.mnuTemplates);
        assertEquals(eMode.Templates, s.list().getMode());
        assertTrue(s.shown().toString(), s.shown().containsAll(Arrays.asList("Finance", "Mastercard", "Visa", "Web Sites")));
        assertFalse(s.shown().toString(), s.shown().contains("Bank Accounts"));

        s.drawer(R.id.mnuFavourites);
        assertEquals(eMode.Favourite, s.list().getMode());
        assertEquals(R.id.mnuFavourites, s.folders.nav.getCheckedItem().getItemId());
        assertEquals("no group is a favourite yet", 0, s.shown().size());

        s.drawer(R.id.mnuIce);
        assertEquals(eMode.Ice, s.list().getMode());
        assertEquals(0, s.shown().size());

        s.drawer(R.id.mnuTrash);
        assertEquals(eMode.Trash, s.list().getMode());
        assertEquals(0, s.shown().size());

        s.drawer(R.id.mnuEntireLockr);
        assertEquals(eMode.Normal, s.list().getMode());
        assertTrue(s.shown().toString(), s.shown().contains("Bank Accounts"));
    }

    @Test
    public void searchFindsCardsByNameAndDeepSearchByTheirFields() {
        s = Screen.open();
        SearchView search = (SearchView) s.toolbarMenu().findItem(R.id.search).getActionView();
        search.setIconified(false);
        search.setQuery("visa", false);
        Screen.settle();
        String results = s.folders.getString(R.string.SearchResults);
        // the wallet's card and the template of that name
        assertEquals(Arrays.asList(results, "Visa", "Visa"), s.shown());

        search.setQuery("fakesite", false);
        Screen.settle();
        assertEquals(Arrays.asList(results), s.shown());

        s.toolbarMenu().findItem(R.id.searchtype).getActionView().performClick();
        Screen.settle();
        assertTrue(((SwitchCompat) s.toolbarMenu().findItem(R.id.searchtype).getActionView()).isChecked());
        assertEquals(Arrays.asList(results, "American Express", "Current account", "Savings account"), s.shown());

        search.setIconified(true); // the close button first clears the query, then closes the search
        search.setIconified(true);
        Screen.settle();
        assertTrue(s.shown().toString(), s.shown().contains("Bank Accounts"));
    }

    @Test
    public void fabCreatesSectionGroupFolderAndCardsWithAnIconOrFromATemplate() {
        s = Screen.open();
        s.folders.fabSection.performClick();
        Screen.settle();
        Dialog d = s.dialog("dialog_new_item");
        s.press(d, R.id.btnOK);
        assertTrue("an empty name keeps the dialog open", s.showing("dialog_new_item"));
        assertEquals("Cannot be empty", ((TextInputLayout) d.findViewById(R.id.hintLine1)).getError());
        Screen.type(d, R.id.txtLine1, "Travel");
        Screen.type(d, R.id.txtLine2, "Trips abroad");
        s.press(d, R.id.btnOK);
        assertFalse(s.showing("dialog_new_item"));

        s.folders.fabGroup.performClick();
        Screen.settle();
        d = s.dialog("dialog_new_item");
        Screen.type(d, R.id.txtLine1, "Flights");
        s.press(d, R.id.btnOK);

        s.folders.fabFolder.performClick();
        Screen.settle();
        d = s.dialog("dialog_new_item");
        Screen.type(d, R.id.txtLine1, "Old trips");
        s.press(d, R.id.btnOK);

        s.folders.fabCard.performClick();
        Screen.settle();
        d = s.dialog("dialog_new_item");
        Screen.type(d, R.id.txtLine1, "Passport");
        s.press(d, R.id.btnOK);
        s.chooseIcon(5);

        s.folders.fabCard.performClick();
        Screen.settle();
        d = s.dialog("dialog_new_item");
        Screen.type(d, R.id.txtLine1, "Work card");
        ((Spinner) d.findViewById(R.id.spTemplateGroup)).setSelection(1);
        Screen.settle();
        SafeItem template = (SafeItem) ((Spinner) d.findViewById(R.id.spTemplate)).getSelectedItem();
        s.press(d, R.id.btnOK);
        assertFalse("a card from a template has its icon already", s.showing("dialogIconChooser"));

        assertTrue(s.shown().toString(), s.shown().containsAll(Arrays.asList("Travel", "Flights", "Old trips", "Passport", "Work card")));
        assertEquals("Trips abroad", Screen.item("Travel").getValue());
        SafeItem flights = Screen.item("Flights");
        assertEquals(UidHelper.getRoot, flights.getParentId());
        assertEquals(flights.getId(), Screen.item("Old trips").getGroup());
        SafeItem passport = Screen.item("Passport");
        assertEquals(flights.getId(), passport.getGroup());
        assertNotEquals(eIcon.DefaultIcon.getUid(), passport.getImageId());
        SafeItem work = Screen.item("Work card");
        assertEquals(template.getImageId(), work.getImageId());
        assertEquals(Screen.fields(template), Screen.fields(work));
        assertFalse(Screen.fields(work).isEmpty());
    }

    @Test
    public void aFolderOrCardWithNoSectionOrGroupToGoInKeepsTheDialogOpenWithAnError() {
        s = Screen.open();
        s.expand("Credit Cards");
        s.click("Infrequently used cards");
        assertEquals(0, s.shown().size());
        for (eFieldType type : new eFieldType[]{eFieldType.FOLDER, eFieldType.CARD}) {
            dialogNewItem.show(s.folders, s.list().folderID, type, null);
            Screen.settle();
            Dialog d = s.dialog("dialog_new_item");
            Screen.type(d, R.id.txtLine1, "Spare");
            s.press(d, R.id.btnOK);
            assertTrue(s.showing("dialog_new_item"));
            assertNotNull(((TextInputLayout) d.findViewById(R.id.hintLine1)).getError());
            s.press(d, R.id.btnCancel);
        }
        assertTrue(Screen.items("Spare").isEmpty());
    }

    @Test
    public void actionModeRenamesChangesIconSortsAndFlagsAGroup() throws ReflectiveOperationException {
        s = Screen.open();
        ActionMode mode = s.longPress("Credit Cards");
        s.pick(mode, R.id.mnuRename);
        Dialog d = s.dialog("dialog_edit_item");
        Screen.type(d, R.id.txtLine1, "Cards");
        Screen.type(d, R.id.txtLine2, "Plastic");
        s.press(d, R.id.btnOK);
        assertTrue(s.shown().toString(), s.shown().contains("Cards"));
        SafeItem group = Screen.item("Cards");
        assertEquals("Plastic", group.getValue());

        s.pick(mode, R.id.mnuChangeIcon);
        s.chooseIcon(7);
        assertNotEquals(eIcon.Group.getUid(), Screen.item("Cards").getImageId());

        s.pick(mode, R.id.mnuSort);
        List<String> sorted = new ArrayList<>();
        Cursor c = Wallet.Current().getData().getCursor("SELECT Name FROM Items WHERE GroupId=? ORDER BY Sort", new String[]{group.getId().toString()});
        while (c.moveToNext()) sorted.add(Wallet.Current().getEnc().decrypt(c.getString(0)));
        c.close();
        assertEquals(Arrays.asList("American Express", "Infrequently used cards", "Visa"), sorted);

        mode.getMenu().findItem(R.id.mnuFave).getActionView().performClick();
        mode.getMenu().findItem(R.id.mnuIce).getActionView().performClick();
        Screen.settle();
        assertTrue(Screen.item("Cards").isFavourite());
        assertTrue(Screen.item("Cards").isIce());
        mode.finish();
        Screen.settle();

        s.drawer(R.id.mnuFavourites);
        assertEquals(Arrays.asList("Cards"), s.shown());
        s.drawer(R.id.mnuIce);
        assertEquals(Arrays.asList("Cards"), s.shown());
    }

    @Test
    public void copiedCardIsPastedInAnotherFolderWithItsFields() throws ReflectiveOperationException {
        s = Screen.open();
        s.expand("Credit Cards");
        ActionMode mode = s.longPress("Visa");
        s.pick(mode, R.id.mnuCopy);
        assertTrue(s.folders.fabPaste.isShown());

        s.click("Infrequently used cards");
        SafeItem folder = Screen.item("Infrequently used cards");
        assertEquals(folder.getId(), s.list().folderID);
        assertEquals(0, s.shown().size());
        s.folders.fabPaste.performClick();
        Screen.settle();

        assertEquals(Arrays.asList(s.folders.getString(R.string.DefaultSection), "Visa"), s.shown());
        assertTrue(s.folders.fabPaste.isHidden());
        SafeItem original = null, copy = null;
        for (SafeItem v : Screen.items("Visa")) {
            if (v.getParentId().equals(folder.getId())) copy = v;
            else if (v.getParentId().equals(UidHelper.getRoot)) original = v;
        }
        assertNotNull(copy);
        assertEquals(Screen.item(s.folders.getString(R.string.DefaultSection)).getId(), copy.getGroup());
        assertEquals(Screen.fields(original), Screen.fields(copy));
        assertEquals(7, Screen.fields(copy).size());
    }

    @Test
    public void deletedCardIsUndoneRestoredFromTrashAndGoneWhenTheTrashIsEmptied() throws ReflectiveOperationException {
        s = Screen.open();
        s.pick(s.longPress("Current account"), R.id.mnuDelete);
        s.yes("dialog_delete_item");
        assertFalse(s.shown().toString(), s.shown().contains("Current account"));
        assertTrue(Screen.item("Current account").getTrashed() != 0);
        s.folders.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Screen.settle();
        assertTrue(s.shown().toString(), s.shown().contains("Current account"));
        assertEquals(0, Screen.item("Current account").getTrashed());

        s.pick(s.longPress("Current account"), R.id.mnuDelete);
        s.yes("dialog_delete_item");
        s.drawer(R.id.mnuTrash);
        assertEquals(Arrays.asList(s.folders.getString(R.string.TrashedItems), "Current account"), s.shown());
        s.click("Current account");
        s.yes("dialog_restore_item");
        assertFalse(s.shown().toString(), s.shown().contains("Current account"));
        assertEquals(0, Screen.item("Current account").getTrashed());

        s.drawer(R.id.mnuEntireLockr);
        s.pick(s.longPress("Current account"), R.id.mnuDelete);
        s.yes("dialog_delete_item");
        UUID card = Screen.item("Current account").getId();
        s.drawer(R.id.mnuTrash);
        s.toolbarMenu().performIdentifierAction(R.id.mnuEmptyTrash, 0);
        Screen.settle();
        s.yes("dialog_empty_trash");
        assertEquals(0, s.shown().size());
        assertNull(Screen.item("Current account"));
        assertTrue("its fields went with it", SafeItem.getAll(card).isEmpty());
    }

    @Test
    public void aSectionWithAGroupBelowItIsNotSwipedAway() {
        Wallet.Create(Screen.WALLET, ePasswordType.TEXT, true, Screen.PASSWORD, "hint");
        SafeItem section = SafeItem.AddSection(UidHelper.getRoot, "Travel", "", 9, 8);
        SafeItem below = SafeItem.AddGroup(UidHelper.getRoot, eIcon.Group.getUid(), "Flights", "", 10, 8);
        below.setGroupId(section.getId());
        below.Save();
        Wallet.Current().Close();
        s = Screen.login();

        SyncJobsTest.swipeRight(s.list().list, s.row("Travel").getAdapterPosition());
        Screen.settle();
        assertTrue(s.shown().toString(), s.shown().contains("Travel"));
        assertEquals(0, Screen.item("Travel").getTrashed());
    }

    @Test
    public void templateOfACardDeletedMeanwhileLeavesNoTransactionOpen() throws ReflectiveOperationException {
        s = Screen.open();
        s.pick(s.longPress("Current account"), R.id.mnuCreateTemplate);
        Screen.item("Current account").RealDelete(); // as a sync from another device does
        s.press(s.dialog("dialogNewTemplate"), R.id.btnCreateTemplate);
        assertFalse(Wallet.Current().getData().getDatabase().inTransaction());
    }

    @Test
    public void cardBecomesATemplateWithClearedFields() throws ReflectiveOperationException {
        s = Screen.open();
        ActionMode mode = s.longPress("Current account");
        s.pick(mode, R.id.mnuCreateTemplate);
        Dialog d = s.dialog("dialogNewTemplate");
        SafeItem group = (SafeItem) ((Spinner) d.findViewById(R.id.spGroup)).getSelectedItem();
        ((Switch) d.findViewById(R.id.swClearFields)).setChecked(true);
        s.press(d, R.id.btnCreateTemplate);
        assertFalse(s.showing("dialogNewTemplate"));
        mode.finish();

        s.drawer(R.id.mnuTemplates);
        assertTrue(s.shown().toString(), s.shown().contains("Current account"));
        SafeItem card = null, template = null;
        for (SafeItem c : Screen.items("Current account")) {
            if (c.getParentId().equals(UidHelper.getTemplateRoot)) template = c;
            else card = c;
        }
        assertEquals(group.getId(), template.getGroup());
        List<String> cleared = new ArrayList<>();
        for (String f : Screen.fields(card)) cleared.add(f.substring(0, f.indexOf('=') + 1));
        java.util.Collections.sort(cleared);
        assertEquals(cleared, Screen.fields(template));
        assertTrue(Screen.fields(card).contains("Sort Code=11 22 33"));
    }
}
