package uk.co.zenlerix.lockr.app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;

/** Settings, About, Help, bug report, the Windows notice and analytics, from the app's start. */
public class SettingsJobsTest extends AppTest {

    // ---- shared steps -------------------------------------------------------------------------

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types the password on a started login screen and presses Log in; returns the folder screen's intent. */
    static Intent logInFrom(ActivityLogin_ login) {
        View form = login.getSupportFragmentManager().findFragmentById(R.id.centerFrame).getView();
        ((EditText) form.findViewById(R.id.pass1)).setText("secret");
        form.findViewById(R.id.btnCreateWallet).performClick();
        Intent folders = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityFolders_.class.getName(), folders.getComponent().getClassName());
        return folders;
    }

    /** Starts the app with the wallet "Home" (password "secret") and logs in through the login screen. */
    static ActivityFolders_ logIn() {
        Wallet.Create("Home", ePasswordType.TEXT, true, "secret", "hint");
        Intent intent = logInFrom(TestHost.startApp().get());
        ActivityFolders_ f = Robolectric.buildActivity(ActivityFolders_.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return f;
    }

    /** The next activity the given one started with this action (others it started are passed over). */
    static Intent started(Activity from, String action) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity())
            if (action.equals(i.getAction())) return i;
        throw new AssertionError("nothing started with " + action);
    }

    /** Presses a button of the app's alert dialog shown under the given tag. */
    static void pressDialog(android.support.v4.app.FragmentActivity a, String tag, int button) {
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, d);
        ((android.app.AlertDialog) d.getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses a drawer item and returns the activity it starts. */
    static Intent pressDrawer(Activity folders, int item) {
        NavigationView nav = folders.findViewById(R.id.nav);
        nav.getMenu().performIdentifierAction(item, 0);
        idle(400);
        return shadowOf(folders).getNextStartedActivity();
    }

    /** Opens the settings header whose fragment is the given class, as a press on its row. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F openHeader(PreferenceActivity prefs, Class<F> fragment) {
        ListView headers = prefs.getListView();
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            PreferenceActivity.Header h = (PreferenceActivity.Header) headers.getAdapter().getItem(i);
            if (fragment.getName().equals(h.fragment)) {
                shadowOf(headers).performItemClick(i);
                ShadowLooper.idleMainLooper();
                prefs.getFragmentManager().executePendingTransactions();
                for (Fragment fr : prefs.getFragmentManager().getFragments())
                    if (fragment.isInstance(fr)) return (F) fr;
            }
        }
        throw new AssertionError("no header for " + fragment.getSimpleName());
    }

    /** Presses the row of the preference with the given key on a preference screen. */
    static Preference pressPreference(PreferenceFragment frag, String key) {
        ListView list = frag.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                shadowOf(list).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return (Preference) item;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** The drawer's Settings item opens the settings screen; returns it. */
    static Activity_Prefs_ openSettings(ActivityFolders_ folders) {
        Intent intent = pressDrawer(folders, R.id.mnuAppSettings);
        assertEquals(Activity_Prefs_.class.getName(), intent.getComponent().getClassName());
        Activity_Prefs_ prefs = Robolectric.buildActivity(Activity_Prefs_.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return prefs;
    }

    // ---- Settings -----------------------------------------------------------------------------

    /** A wallet display switch, pressed in Settings, is the wallet's own setting the sorting reads. */
    @Test
    public void displaySwitchBecomesWalletSetting() {
        ActivityFolders_ folders = logIn();
        fragDisplay display = openHeader(openSettings(folders), fragDisplay_.class);

        pressPreference(display, "prefAutoSortGroupContents");

        Wallet home = Wallet.Current();
        assertEquals("1", home.GetSetting(eSettingType.AutoSortGroupContents, "0"));
        assertTrue(home.getPrefs().AutoSortGroupContents);
        assertTrue(new Wallet.Prefs(home).AutoSortGroupContents);
    }

    // ---- About and help -----------------------------------------------------------------------

    /** The launcher's About shows the licence as unpaid; its Manual loads the help site in the help page. */
    @Test
    public void aboutShowsUnpaidLicenceAndManualLoadsHelpSite() {
        ActivityLogin_ login = TestHost.startApp().get();

        shadowOf(login).clickMenuItem(R.id.mnu_about);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Activity_About_.class.getName(), intent.getComponent().getClassName());
        Activity_About_ about = Robolectric.buildActivity(Activity_About_.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragment details = (PreferenceFragment) about.getFragmentManager().findFragmentById(R.id.centerFrame);
        assertEquals(about.getString(R.string.No), details.findPreference(about.getString(R.string.prefInfo1)).getSummary());
        assertEquals(about.getString(R.string.Never), details.findPreference(about.getString(R.string.prefInfo3)).getSummary());
        assertNull(details.findPreference(about.getString(R.string.prefSignedIn)));

        shadowOf(login).clickMenuItem(R.id.mnu_manual);
        intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Activity_Help_.class.getName(), intent.getComponent().getClassName());
        Activity_Help_ help = Robolectric.buildActivity(Activity_Help_.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.webkit.WebView web = help.findViewById(R.id.web);
        assertEquals(Utils.BaseUrl + "/lockrz", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    // ---- Bug report ---------------------------------------------------------------------------

    /** Bug report, confirmed, hands the report text, with the log the app wrote, to a share target. */
    @Test
    public void bugReportIsSharedAsText() {
        ActivityLogin_ login = TestHost.startApp().get();

        shadowOf(login).clickMenuItem(R.id.mnu_bug_report);
        pressDialog(login, "dialog_bug_report", android.content.DialogInterface.BUTTON_POSITIVE);

        Intent send = started(login, Intent.ACTION_SEND);
        assertEquals("text/plain", send.getType());
        String report = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.startsWith("App: Lockrz\nVersion Name: 1.0.40\n"));
        assertTrue(report.contains("Begin Log Dump"));
        assertTrue(report, report.contains("I/ActivityLogin: Login Activity Started\n"));
    }

    // ---- Windows notice -----------------------------------------------------------------------

    /** Once a wallet exists the login screen offers the Windows app once; Yes opens its page. */
    @Test
    public void windowsNoticeShowsOnceAndOpensItsPage() {
        ActivityLogin_ login = TestHost.startApp().get();
        assertNull("no wallet yet", login.getSupportFragmentManager().findFragmentByTag("dialog_win_app"));

        Wallet.Create("Home", ePasswordType.TEXT, true, "secret", "hint");
        login = TestHost.startApp().get();
        pressDialog(login, "dialog_win_app", android.content.DialogInterface.BUTTON_POSITIVE);
        Intent page = started(login, Intent.ACTION_VIEW);
        assertEquals("http://www.vendor.example/software/lockrz/lockrz-for-windows/", page.getDataString());

        ActivityLogin_ again = TestHost.startApp().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog_win_app"));
    }

    // ---- Analytics ----------------------------------------------------------------------------

    /** With the analytics switch off in Tweaks, the app's next start tracks no events. */
    @Test
    public void analyticsSwitchStopsTracking() {
        ActivityFolders_ folders = logIn();
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(folders);
        Activity_Prefs_ prefs = openSettings(folders);
        List<Bundle> events = fa.getRecordedEvents();
        Bundle last = events.get(events.size() - 1);
        assertEquals("Settings", last.getString("_event_name"));
        assertEquals("Folder Menu", last.getString("category"));

        pressPreference(openHeader(prefs, fragTweaks_.class), "prefAllowAnalytics");
        restartApp();
        pressDrawer(folders, R.id.mnuAbout);

        events = fa.getRecordedEvents();
        assertSame("no event after the start with analytics off", last, events.get(events.size() - 1));
    }

    /** The events the app logs from its start to the settings screen have names analytics accepts. */
    @Test
    public void eventNamesFollowTheAnalyticsRules() {
        openSettings(logIn());
        List<Bundle> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getRecordedEvents();
        assertFalse(events.isEmpty());
        for (Bundle event : events)
            assertTrue(event.getString("_event_name"), event.getString("_event_name").matches("[A-Za-z][A-Za-z0-9_]{0,39}"));
    }

    /** The process starting again: the application's onCreate runs anew (its event bus is new too). */
    static void restartApp() {
        try {
            clearBus();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void analyticsBackOn() {
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).setAnalyticsCollectionEnabled(true);
    }
}
