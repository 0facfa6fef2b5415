package uk.co.zenlerix.lockr.app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenlerix.lockr.app.settings.SettingsJobsTest.*;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.UUID;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eSettingType;

/** The rules the settings, info and notice jobs rest on: each setting group where the code reads it. */
public class SettingsRulesTest extends AppTest {

    private int nightMode;
    private Locale locale;

    @Before
    public void keepStatics() {
        nightMode = AppCompatDelegate.getDefaultNightMode();
        locale = Locale.getDefault();
    }

    @After
    public void restoreStatics() {
        AppCompatDelegate.setDefaultNightMode(nightMode);
        Locale.setDefault(locale);
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    /** Reset field layouts: every stored text field takes the text layout chosen on the Field defaults page. */
    @Test
    public void fieldDefaultsResetRewritesViewBitsOfStoredFields() {
        BackgroundExecutor.setExecutor(Runnable::run);
        Activity_Prefs_ prefs = openSettings(logIn());
        fragFieldDefaults defaults = openHeader(prefs, fragFieldDefaults_.class);

        ListView list = defaults.getView().findViewById(android.R.id.list);
        View row = defaults.findPreference("prefText").getView(null, list);
        ((ViewPager) row.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(1, (int) ZenlerixApp.prefs.prefText().get());

        pressPreference(defaults, "prefResetUI");
        ((android.app.AlertDialog) ((android.app.DialogFragment) prefs.getFragmentManager()
                .findFragmentByTag("dialog_alert")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Cursor c = Wallet.Current().getData().getCursor("SELECT Flags FROM Items WHERE Type=1", null);
        assertTrue(c.getCount() > 0);
        while (c.moveToNext())
            assertEquals("ViewOption1 only", 1, (c.getInt(0) >> 4) & 3);
        c.close();
    }

    /** Display sizes: the size pressed for the folder list is the wallet's folder view size. */
    @Test
    public void displaySizeChoiceIsTheWalletsFolderViewSize() {
        fragDisplay display = openHeader(openSettings(logIn()), fragDisplay_.class);

        ListView list = display.getView().findViewById(android.R.id.list);
        View row = display.findPreference("FolderView").getView(null, list);
        ViewGroup choice = row.findViewById(R.id.choice);
        choice.getChildAt(2).performClick();

        assertEquals(2, Wallet.Current().GetSettingInt(eSettingType.FolderViewSize));
        assertEquals(1, Wallet.Current().GetSettingInt(eSettingType.FieldViewSize));
    }

    /** Sort switches with the wallet gone (it was locked meanwhile) keep their value and do not crash. */
    @Test
    public void displaySwitchWithNoOpenWalletStaysInSharedPrefs() {
        fragDisplay display = openHeader(openSettings(logIn()), fragDisplay_.class);
        Wallet.Current().Close();
        assertNull(Wallet.Current());

        pressPreference(display, "prefAutoSortGroupContents");
        assertTrue(display.AutoSortGroupContents.isChecked());
    }

    /**
     * Tweaks take effect at the next start: a startup folder no entry knows opens the wallet root and
     * shows no choice; Favourites chosen from the list opens Favourites; Dark theme sets night mode.
     */
    @Test
    public void tweaksTakeEffectAtNextStart() {
        ZenlerixApp.prefs.StartupFolder().put("9");
        ActivityFolders_ folders = logIn();
        assertEquals(UidHelper.getRoot, folders.getIntent().getSerializableExtra("folderID"));

        fragTweaks tweaks = openHeader(openSettings(folders), fragTweaks_.class);
        ListPreference startup = (ListPreference) pressPreference(tweaks, "StartupFolder");
        assertNull(startup.getEntry());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("1", ZenlerixApp.prefs.StartupFolder().get());
        assertEquals(tweaks.getString(R.string.StartupFavourites), startup.getSummary());
        pressPreference(tweaks, "DarkTheme");

        Intent next = logInFrom(TestHost.startApp().get());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(UidHelper.getFavouriteRoot, (UUID) next.getSerializableExtra("folderID"));
    }

    /** Language: with automatic language off, the ticked language is the locale of the screens opened next. */
    @Test
    public void languageChoiceIsTheNextScreensLocale() {
        ActivityFolders_ folders = logIn();
        Activity_Prefs_ prefs = openSettings(folders);
        fragLanguage language = openHeader(prefs, fragLanguage_.class);

        pressPreference(language, "AutoLang");
        pressPreference(language, "de");
        assertEquals("de", ZenlerixApp.prefs.ManualLanguage().get());
        assertFalse(language.chkGB.isChecked());
        pressPreference(language, "prefOfferTranslation");
        assertEquals("https://social.example/posts/translation", started(prefs, Intent.ACTION_VIEW).getDataString());

        Intent info = pressDrawer(folders, R.id.mnuAbout);
        Activity_Info_ about = Robolectric.buildActivity(Activity_Info_.class, info).setup().get();
        assertEquals("de", about.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** Grace period: the time chosen on the Security page is how long the wallet stays open once the app leaves the screen. */
    @Test
    public void gracePeriodSetsTheLockAlarm() {
        ActivityFolders_ folders = logIn();
        Intent intent = pressDrawer(folders, R.id.mnuAppSettings);
        ActivityController<Activity_Prefs_> controller = Robolectric.buildActivity(Activity_Prefs_.class, intent).setup();
        fragSecurity security = openHeader(controller.get(), fragSecurity_.class);

        pressPreference(security, "GracePeriod");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(60, (int) ZenlerixApp.prefs.GracePeriod().get());

        long now = System.currentTimeMillis();
        controller.pause();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) folders.getSystemService(Context.ALARM_SERVICE));
        long delay = alarms.peekNextScheduledAlarm().getTriggerAtMs() - now;
        assertTrue("lock in " + delay + " ms", delay >= 59_000 && delay <= 70_000);
    }

    /** About from the drawer: helpdesk and community open in the browser; the help page keeps its own site and sends other links out. */
    @Test
    public void infoLinksOpenInTheBrowser() {
        ActivityFolders_ folders = logIn();
        Intent intent = pressDrawer(folders, R.id.mnuAbout);
        Activity_Info_ info = Robolectric.buildActivity(Activity_Info_.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();

        assertEquals("http://www.appmaker.example/helpdesk", pressHeader(info, R.id.helpdesk).getDataString());
        assertEquals("https://plus.google.com/communities/000000000000000000000",
                pressHeader(info, R.id.google_community).getDataString());

        openHeader(info, fragHelp_.class);
        WebView web = info.findViewById(R.id.web);
        assertEquals(Utils.BaseUrl + "/lockrz", shadowOf(web).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // the page loads once: the client loads it itself, so the WebView must not load it again
        assertTrue(client.shouldOverrideUrlLoading(web, Utils.BaseUrl + "/lockrz/page2"));
        assertEquals(Utils.BaseUrl + "/lockrz/page2", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/x"));
        assertEquals("https://elsewhere.example/x", started(info, Intent.ACTION_VIEW).getDataString());
    }

    private static Intent pressHeader(PreferenceActivity info, int id) {
        ListView headers = info.getListView();
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            if (((PreferenceActivity.Header) headers.getAdapter().getItem(i)).id == id) {
                shadowOf(headers).performItemClick(i);
                return started(info, Intent.ACTION_VIEW);
            }
        }
        throw new AssertionError("no header " + id);
    }

    /** The drawer's Windows item opens the Windows app page and is gone from the drawer afterwards. */
    @Test
    public void windowsDrawerItemShowsUntilPressed() {
        ActivityFolders_ folders = logIn();
        android.support.design.widget.NavigationView nav = folders.findViewById(R.id.nav);
        assertTrue(nav.getMenu().findItem(R.id.mnuWindows).isVisible());

        nav.getMenu().performIdentifierAction(R.id.mnuWindows, 0);
        idle(400);
        assertEquals("http://www.vendor.example/software/windows-app/", started(folders, Intent.ACTION_VIEW).getDataString());

        ActivityFolders_ next = Robolectric.buildActivity(ActivityFolders_.class, folders.getIntent()).setup().get();
        nav = next.findViewById(R.id.nav);
        assertFalse(nav.getMenu().findItem(R.id.mnuWindows).isVisible());
    }
}
