package uk.co.zenlerix.lockr.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncStatusObserver;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

@Config(shadows = PasswordAndFingerprintTest.SyncStatusShadow.class)
public class PasswordAndFingerprintTest extends AppTest {
    /** The host has no system content service; the folder screen only registers a sync status listener with it. */
    @Implements(ContentResolver.class)
    public static class SyncStatusShadow extends ShadowContentResolver {
        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) { return new Object(); }

        @Implementation
        protected static void removeStatusChangeListener(Object handle) { }
    }

    @Before
    public void syncBackground() {
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    @After
    public void restoreBackground() {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void explore() {
        Wallet.Create("Home", ePasswordType.TEXT, true, "old-pass", "hint").Close();
        ActivityController<ActivityLogin_> c = TestHost.startApp();
        FragmentActivity login = c.get();
        Fragment f = login.getSupportFragmentManager().findFragmentByTag("fragLogin");
        View root = f.getView();
        ((TextView) root.findViewById(R.id.loginUI).findViewById(R.id.pass1)).setText("old-pass");
        root.findViewById(R.id.loginUI).findViewById(R.id.btnCreateWallet).performClick();
        idle(100);
        Intent next = shadowOf(login).getNextStartedActivity();
        System.out.println("next=" + next + " extras=" + (next == null ? null : next.getExtras()));
        ActivityFolders_ folders = Robolectric.buildActivity(ActivityFolders_.class, next).setup().get();
        idle(1000);
        android.support.design.widget.NavigationView nav = folders.findViewById(R.id.nav);
        System.out.println("menu change=" + nav.getMenu().findItem(R.id.mnuChangePassword));
        nav.getMenu().performIdentifierAction(R.id.mnuChangePassword, 0);
        idle(500);
        Fragment d = folders.getSupportFragmentManager().findFragmentByTag("dialog_wallet_info");
        System.out.println("dialog=" + d);
    }
}
