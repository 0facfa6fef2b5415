package uk.co.zenlerix.lockr.app.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.UUID;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.folders.FolderJobsTest.Screen;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.data.DataProvider.eMode;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eIcon;

/** The rules the folder jobs rest on: the startup folder, trash and restore of parents, cut and paste. */
@Config(qualifiers = "h2000dp")
public class FolderRulesTest extends AppTest {

    @After
    public void resetKeep() {
        Screen.reset();
    }

    @Test
    public void startupFolderSettingOpensFavouritesSearchOrTheLastFolderStack() {
        ZenlerixApp.prefs.StartupFolder().put("1");
        Screen s = Screen.open();
        assertEquals(eMode.Favourite, s.list().getMode());
        assertEquals(UidHelper.getFavouriteRoot, s.list().folderID);

        ZenlerixApp.prefs.StartupFolder().put("2");
        s = Screen.login();
        assertEquals(eMode.Normal, s.list().getMode());
        assertFalse("search is open", ((SearchView) s.toolbarMenu().findItem(R.id.search).getActionView()).isIconified());
        assertTrue(s.list().list.getSearchMode());

        ZenlerixApp.prefs.StartupFolder().put("3");
        s = Screen.login();
        s.expand("Credit Cards");
        s.click("Infrequently used cards");
        UUID folder = Screen.item("Infrequently used cards").getId();
        s = Screen.login();
        assertEquals(folder, s.list().folderID);
        assertEquals("root under it", 2, s.folders.getSupportFragmentManager().getBackStackEntryCount());
        s.folders.onBackPressed();
        Screen.settle();
        assertEquals(UidHelper.getRoot, s.list().folderID);
    }

    @Test
    public void theRestoredFolderStackStaysWhenTheLastCardViewedIsGone() {
        ZenlerixApp.prefs.StartupFolder().put("3");
        Screen s = Screen.open();
        s.expand("Credit Cards");
        s.click("Infrequently used cards");
        SafeItem visa = Screen.item("Visa");
        ZenlerixApp.devicePrefs.LastCardViewed().put(visa.getId().toString()); // as the card screen records it
        visa.RealDelete();
        s = Screen.login();
        assertEquals(Screen.item("Infrequently used cards").getId(), s.list().folderID);
        assertEquals(2, s.folders.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void restoringACardUntrashesItsSectionAndFolderAndEmptyingTheTrashTakesAFoldersContents() {
        Screen s = Screen.open();
        SafeItem folder = Screen.item("Infrequently used cards");
        SafeItem section = SafeItem.AddSection(folder.getId(), "Old", "", 1, 8);
        SafeItem card = section.AddCard(eIcon.Visa.getUid(), "Library card", "", 1);
        card.AddField("Number", "42", eFieldType.TEXT, 1);
        card.Delete();
        section.Delete();
        folder.Delete();

        s.drawer(R.id.mnuTrash);
        assertEquals(Arrays.asList(s.folders.getString(R.string.TrashedItems), "Infrequently used cards", "Library card"), s.shown());
        s.click("Library card");
        s.yes("dialog_restore_item");
        for (String name : Arrays.asList("Library card", "Old", "Infrequently used cards"))
            assertEquals(name, 0, Screen.item(name).getTrashed());

        s.drawer(R.id.mnuEntireLockr);
        s.expand("Credit Cards");
        s.click("Infrequently used cards");
        assertEquals(Arrays.asList("Old", "Library card"), s.shown());

        // a trashed folder takes its untrashed contents, and their fields, when the trash is emptied
        folder.Delete();
        s.drawer(R.id.mnuTrash);
        s.toolbarMenu().performIdentifierAction(R.id.mnuEmptyTrash, 0);
        Screen.settle();
        s.yes("dialog_empty_trash");
        assertNull(Screen.item("Infrequently used cards"));
        assertNull(Screen.item("Library card"));
        assertNull(Screen.item("Number"));
    }

    @Test
    public void deleteWaitsForConfirmWhenThatIsPreferred() throws ReflectiveOperationException {
        ZenlerixApp.prefs.PreferDeleteConfirm().put(true);
        Screen s = Screen.open();
        s.pick(s.longPress("Current account"), R.id.mnuDelete);
        s.yes("dialog_delete_item");
        assertEquals("not trashed before Confirm", 0, Screen.item("Current account").getTrashed());
        s.folders.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Screen.settle();
        assertTrue(Screen.item("Current account").getTrashed() != 0);
        assertFalse(s.shown().toString(), s.shown().contains("Current account"));
    }

    @Test
    public void cutGroupMovesWithItsCardsAndACancelledCutPutsTheCardBack() throws ReflectiveOperationException {
        Screen s = Screen.open();
        s.pick(s.longPress("Current account"), R.id.mnuCut);
        assertFalse(s.shown().contains("Current account"));
        // the paste bar's close button
        Toolbar cab = s.folders.findViewById(R.id.cab_stub);
        for (int i = 0; i < cab.getChildCount(); i++)
            if (cab.getChildAt(i) instanceof android.widget.ImageButton) cab.getChildAt(i).performClick();
        Screen.settle();
        assertTrue(s.shown().toString(), s.shown().contains("Current account"));
        assertTrue(s.folders.fabPaste.isHidden());
        assertEquals(UidHelper.getRoot, Screen.item("Current account").getParentId());

        SafeItem bank = Screen.item("Bank Accounts");
        s.expand("Credit Cards"); // groups don't expand while the paste bar is open
        s.pick(s.longPress("Bank Accounts"), R.id.mnuCut);
        s.click("Infrequently used cards");
        s.folders.fabPaste.performClick();
        Screen.settle();
        assertEquals(Arrays.asList("Bank Accounts", "Savings account", "Current account"), s.shown().subList(0, 3));
        UUID folder = Screen.item("Infrequently used cards").getId();
        assertEquals(folder, Screen.item("Bank Accounts").getParentId());
        for (String name : Arrays.asList("Savings account", "Current account")) {
            SafeItem moved = Screen.item(name);
            assertEquals(folder, moved.getParentId());
            assertEquals(bank.getId(), moved.getGroup());
            assertFalse("fields stay with the card", SafeItem.getAll(moved.getId()).isEmpty());
        }
        s.folders.onBackPressed();
        Screen.settle();
        assertFalse(s.shown().contains("Bank Accounts"));
    }
}
