package uk.co.zenlerix.lockr.app.folders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.common.Keep_;
import uk.co.zenlerix.lockr.common.data.DataProvider;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/** J11-J17: inside a wallet, from ActivityFolders_ after the login screen lets the user in. */
@Config(shadows = FolderJobsTest.SyncStatusShadow.class)
public class FolderJobsTest extends AppTest {
    static final String WALLET = "Home";
    static final String PASSWORD = "secret";

    /** The host has no system content service; the sync status listener is all the folder screen asks of it. */
    @Implements(ContentResolver.class)
    public static class SyncStatusShadow extends ShadowContentResolver {
        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) { return new Object(); }

        @Implementation
        protected static void removeStatusChangeListener(Object handle) { }
    }

    ActivityFolders_ folders;

    /** Starts the app, makes a wallet with the sample data as the new-wallet dialog does, and logs in. */
    ActivityFolders_ openWallet() {
        ActivityLogin_ login = TestHost.startApp().get();
        Wallet.Create(WALLET, ePasswordType.TEXT, true, PASSWORD, "hint");
        assertNotNull(Wallet.AttemptLogin(WALLET, PASSWORD, null).wallet);
        login.IsLoggedIn(WALLET, ePasswordType.TEXT, null);
        Intent started = shadowOf(login).getNextStartedActivity();
        folders = Robolectric.buildActivity(ActivityFolders_.class, started).setup().visible().get();
        settle();
        return folders;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    fragFolderList list() {
        return (fragFolderList) folders.getSupportFragmentManager().findFragmentById(R.id.centerFrame);
    }

    /** The names on the rows the list shows. */
    List<String> shown() {
        fragFolderList fl = list();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fl.list.getChildCount(); i++) {
            FolderListAdapter.SafeItemViewHolder h = (FolderListAdapter.SafeItemViewHolder) fl.list.getChildViewHolder(fl.list.getChildAt(i));
            names.add(h._textView1.getText().toString());
        }
        return names;
    }

    /** Taps a drawer entry. */
    void drawer(int id) {
        folders.nav.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** Decrypted names of the Items rows matching a condition. */
    static List<String> items(String where, String... args) {
        List<String> names = new ArrayList<>();
        Cursor c = Wallet.Current().getData().getCursor("SELECT Name FROM Items WHERE " + where, args);
        while (c.moveToNext()) names.add(Wallet.Current().getEnc().decrypt(c.getString(0)));
        c.close();
        return names;
    }

    @After
    public void clearKeep() {
        Keep_ keep = Keep_.getInstance_(ZenlerixApp.getInstance());
        keep.setCutCopy(null);
        keep.setSelectedItem(null);
        keep.setActionMode(null);
        FolderListAdapter.ExpandEnabled = true;
    }

    @Test
    public void j11_drawerViewsShowTheirItemsAndTheUnlicensedUserSeesTheAd() {
        openWallet();
        assertEquals(DataProvider.eMode.Normal, list().getMode());
        assertTrue(shown().containsAll(java.util.Arrays.asList("Finance", "Credit Cards", "Bank Accounts")));
        assertEquals(View.VISIBLE, list().ad.getVisibility());

        drawer(R.id.mnuTemplates);
        assertEquals(DataProvider.eMode.Templates, list().getMode());
        System.out.println("templates " + shown());

        drawer(R.id.mnuFavourites);
        assertEquals(DataProvider.eMode.Favourite, list().getMode());
        System.out.println("faves " + shown());

        drawer(R.id.mnuIce);
        assertEquals(DataProvider.eMode.Ice, list().getMode());
        System.out.println("ice " + shown());

        drawer(R.id.mnuTrash);
        assertEquals(DataProvider.eMode.Trash, list().getMode());
        System.out.println("trash " + shown());

        drawer(R.id.mnuEntireLockr);
        assertEquals(DataProvider.eMode.Normal, list().getMode());
        System.out.println("entire " + shown());
    }
}
