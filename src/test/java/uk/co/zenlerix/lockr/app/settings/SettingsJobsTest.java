package uk.co.zenlerix.lockr.app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.app.login.ActivityLogin;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

@org.robolectric.annotation.Config(shadows = SettingsJobsTest.SyncStatusShadow.class)
public class SettingsJobsTest extends AppTest {

    @org.robolectric.annotation.Implements(android.content.ContentResolver.class)
    public static class SyncStatusShadow extends org.robolectric.shadows.ShadowContentResolver {
        @org.robolectric.annotation.Implementation
        protected static Object addStatusChangeListener(int mask, android.content.SyncStatusObserver callback) { return new Object(); }
        @org.robolectric.annotation.Implementation
        protected static void removeStatusChangeListener(Object handle) { }
    }

    @Test
    public void explore() {
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint");
        ActivityController<ActivityLogin_> c = TestHost.startApp();
        Activity live = c.get();
        System.out.println("login live destroyed? " + live.isDestroyed());
        System.out.println("dialogs " + ((ActivityLogin_) live).getSupportFragmentManager().getFragments());
        Wallet.LoginResult r = Wallet.AttemptLogin("Home", "secret", null);
        ((ActivityLogin) live).IsLoggedIn("Home", ePasswordType.TEXT, null);
        Intent next = shadowOf(live).getNextStartedActivity();
        ActivityFolders_ f = Robolectric.buildActivity(ActivityFolders_.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.support.design.widget.NavigationView nav = f.findViewById(R.id.nav);
        MenuItem item = nav.getMenu().findItem(R.id.mnuAppSettings);
        System.out.println("item " + item);
        nav.getMenu().performIdentifierAction(R.id.mnuAppSettings, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent prefs = shadowOf(f).getNextStartedActivity();
        System.out.println("prefs " + prefs);
        Activity_Prefs_ p = Robolectric.buildActivity(Activity_Prefs_.class, prefs).setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.widget.ListView lv = p.getListView();
        System.out.println("headers " + lv.getAdapter().getCount());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            PreferenceActivity.Header h = (PreferenceActivity.Header) lv.getAdapter().getItem(i);
            System.out.println(" h " + h.fragment);
            p.onHeaderClick(h, i);
            ShadowLooper.idleMainLooper();
            p.getFragmentManager().executePendingTransactions();
            System.out.println("  frag " + p.getFragmentManager().getFragments() + " next " + shadowOf(p).getNextStartedActivity());
            for (android.app.Fragment fr : p.getFragmentManager().getFragments()) {
                if (fr instanceof android.preference.PreferenceFragment) {
                    android.preference.PreferenceScreen ps = ((android.preference.PreferenceFragment) fr).getPreferenceScreen();
                    for (int k = 0; k < ps.getPreferenceCount(); k++) System.out.println("    " + ps.getPreference(k).getKey() + " " + ps.getPreference(k).getClass().getSimpleName());
                }
            }
            p.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }
}
