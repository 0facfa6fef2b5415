package uk.co.zenlerix.lockr.app.folders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.data.DataProvider;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/** Logging in as an ICE user, and managing ICE users (an ICE user changes their password). */
public class IceJobsTest extends AppTest {
    static final String WALLET = "Home";
    static final String MASTER = "master";


    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A locked wallet (sample data) with an ICE group "Medical" and the given ICE users (password = name + "-pw"). */
    static void walletWithIceUsers(String... names) {
        Wallet.Create(WALLET, ePasswordType.TEXT, true, MASTER, "hint");
        SafeItem.AddGroup(UidHelper.getRoot, eIcon.Group.getUid(), "Medical", "", 9, 4);
        for (String name : names) new IceUser(name, name + "-pw", name + " hint", ePasswordType.TEXT).Save();
        Wallet.Current().Close();
    }

    static Fragment loginFragment(ActivityLogin_ login) {
        return login.getSupportFragmentManager().findFragmentByTag("fragLogin");
    }

    /** Presses fragLogin's own "Log in as ICE" link (the password view in loginUI has a hidden one of the same id). */
    static void pressLogInAsIce(Fragment login) {
        ViewGroup page = (ViewGroup) login.getView().findViewById(R.id.loginUI).getParent();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getId() == R.id.txtIce) {
                assertEquals(View.VISIBLE, page.getChildAt(i).getVisibility());
                page.getChildAt(i).performClick();
                idle(500);
                return;
            }
        }
        throw new AssertionError("no txtIce");
    }

    /** Types a password in a password view and presses its button. */
    static void enter(View passwordView, String password, boolean twice) {
        ((TextView) passwordView.findViewById(R.id.pass1)).setText(password);
        if (twice) ((TextView) passwordView.findViewById(R.id.pass2)).setText(password);
        passwordView.findViewById(R.id.btnCreateWallet).performClick();
        idle(500);
    }

    /** The ICE users' list at login: picks the named user and types the password on their page. */
    static void logInAsIce(ActivityLogin_ login, String name, String password) {
        Fragment frag = loginFragment(login);
        fragIceUsers users = (fragIceUsers) frag.getChildFragmentManager().findFragmentById(R.id.centerFrame);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < users.list.getChildCount(); i++)
            shown.add(((TextView) users.list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        assertTrue("ICE users shown: " + shown, shown.contains(name));
        users.list.getChildAt(shown.indexOf(name)).performClick();
        idle(500);
        enter(frag.getView().findViewById(R.id.iceloginUI), password, false);
    }

    static ActivityFolders_ open(Intent intent) {
        assertEquals(ActivityFolders_.class.getName(), intent.getComponent().getClassName());
        ActivityFolders_ f = Robolectric.buildActivity(ActivityFolders_.class, intent).setup().get();
        idle(1000);
        return f;
    }

    static fragFolderList list(ActivityFolders_ folders) {
        return (fragFolderList) folders.getSupportFragmentManager().findFragmentById(R.id.centerFrame);
    }

    static List<String> shownItems(ActivityFolders_ folders) {
        List<String> names = new ArrayList<>();
        fragFolderList fl = list(folders);
        for (int i = 0; i < fl.list.getChildCount(); i++)
            names.add(((FolderListAdapter.SafeItemViewHolder) fl.list.getChildViewHolder(fl.list.getChildAt(i)))._textView1.getText().toString());
        return names;
    }

    /** dialogWalletInfo in a password-change use: current password, then the new one twice. */
    static void changePassword(FragmentActivity host, String current, String next) {
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog_wallet_info");
        ViewFlipper pages = dialog.getDialog().findViewById(R.id.flipper);
        ((TextView) pages.findViewById(R.id.txtOldPassword)).setText(current);
        pages.findViewById(R.id.btnNext).performClick();
        assertEquals(1, pages.getDisplayedChild());
        enter(pages.findViewById(R.id.passwordUI), next, true);
    }

    static void pressDialog(FragmentActivity host, String tag, int button) {
        DialogFragment d = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) d.getDialog()).getButton(button).performClick();
        idle(1000);
    }

    static UUID userId(String name) {
        for (IceUser u : IceUser.getValidUsers()) if (u.getName().equals(name)) return u.getId();
        return null;
    }

    // ---- Logging in as an ICE user ------------------------------------------------------------

    @Test
    public void iceUserPicksThemselvesLogsInAndSeesOnlyTheIceView() {
        walletWithIceUsers("Ann", "Bob");
        ActivityLogin_ login = TestHost.startApp().get();
        pressLogInAsIce(loginFragment(login));
        logInAsIce(login, "Bob", "Bob-pw");

        Intent started = shadowOf(login).getNextStartedActivity();
        ActivityFolders_ folders = open(started);
        assertEquals(userId("Bob"), started.getSerializableExtra(ActivityFolders_.ICE_USER_EXTRA));
        assertEquals(DataProvider.eMode.Ice, list(folders).getMode());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, folders.slidingDrawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(shownItems(folders).contains("Medical"));
        assertFalse(shownItems(folders).contains("Finance"));
    }

    /** An ICE user's page opens only with that user's own password (another's and the master's are refused); its back arrow returns to the list. */
    @Test
    public void iceLoginPageRefusesOtherPasswordsAndGoesBackToTheList() {
        walletWithIceUsers("Ann", "Bob");
        ActivityLogin_ login = TestHost.startApp().get();
        View page = loginFragment(login).getView();
        pressLogInAsIce(loginFragment(login));
        logInAsIce(login, "Bob", "Ann-pw");
        enter(page.findViewById(R.id.iceloginUI), MASTER, false);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Wallet.Current());

        android.support.v7.widget.Toolbar bar = page.findViewById(R.id.iceLoginToolbar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        assertEquals(1, ((ViewFlipper) page.findViewById(R.id.flipper)).getDisplayedChild());
    }

    // ---- Managing ICE users -------------------------------------------------------------------

    @Test
    public void ownerAddsEditsAndRemovesIceUsers() {
        Wallet.Create(WALLET, ePasswordType.TEXT, true, MASTER, "hint").Close();
        ActivityLogin_ login = TestHost.startApp().get();
        enter(loginFragment(login).getView().findViewById(R.id.loginUI), MASTER, false);
        ActivityFolders_ folders = open(shadowOf(login).getNextStartedActivity());
        ((NavigationView) folders.findViewById(R.id.nav)).getMenu().performIdentifierAction(R.id.mnuIce, 0);
        idle(1000);
        assertTrue(shadowOf(folders).clickMenuItem(R.id.mnuIceUsers));
        ActivityIce_ ice = Robolectric.buildActivity(ActivityIce_.class, shadowOf(folders).getNextStartedActivity()).setup().get();
        idle(500);

        for (String name : new String[] {"Ann", "Bob"}) {
            assertTrue(shadowOf(ice).clickMenuItem(R.id.mnuAddIceUser));
            idle(500);
            View form = ((DialogFragment) ice.getSupportFragmentManager().findFragmentByTag("dialog_add_ice_user")).getDialog().findViewById(R.id.txtIceName).getRootView();
            ((TextView) form.findViewById(R.id.txtIceName)).setText(name);
            ((TextView) form.findViewById(R.id.txtIcePassword)).setText(name + "-pw");
            pressDialog(ice, "dialog_add_ice_user", DialogInterface.BUTTON_POSITIVE);
        }
        fragIceUsers users = (fragIceUsers) ice.getSupportFragmentManager().findFragmentById(R.id.centerFrame);
        assertEquals(2, users.list.getAdapter().getItemCount());
        assertEquals(MASTER, IceUser.getAdminPassword(userId("Bob"), "Bob-pw"));

        users.list.getChildAt(1).performClick();
        idle(500);
        pressDialog(ice, "dialog_remove_ice_user", DialogInterface.BUTTON_NEUTRAL);
        changePassword(ice, "Bob-pw", "Bob-new");
        assertEquals(MASTER, IceUser.getAdminPassword(userId("Bob"), "Bob-new"));

        users.list.getChildAt(0).performClick();
        idle(500);
        pressDialog(ice, "dialog_remove_ice_user", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, users.list.getAdapter().getItemCount());
        assertNull(userId("Ann"));
        assertNotNull(userId("Bob"));
    }

    @Test
    public void iceUserChangesTheirOwnPassword() {
        walletWithIceUsers("Ann");
        ActivityLogin_ login = TestHost.startApp().get();
        pressLogInAsIce(loginFragment(login));
        enter(loginFragment(login).getView().findViewById(R.id.iceloginUI), "Ann-pw", false);
        ActivityFolders_ folders = open(shadowOf(login).getNextStartedActivity());

        assertTrue(shadowOf(folders).clickMenuItem(R.id.changePassword));
        idle(500);
        changePassword(folders, "Ann-pw", "Ann-new");
        assertNull(folders.getSupportFragmentManager().findFragmentByTag("dialog_wallet_info"));
        assertEquals(MASTER, IceUser.getAdminPassword(userId("Ann"), "Ann-new"));
        assertNotEquals(MASTER, IceUser.getAdminPassword(userId("Ann"), "Ann-pw"));
    }
}
