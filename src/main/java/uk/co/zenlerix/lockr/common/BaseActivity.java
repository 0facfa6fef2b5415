package uk.co.zenlerix.lockr.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.utils.LocaleHelper;

/**
 * Base of the login screen and of every screen of an open wallet (TimeOutActivity): the chosen
 * language, and Secure mode (pref SecureMode, on by default), which keeps the wallet out of
 * screenshots and the recent-apps thumbnails.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ZenlerixApp.prefs.SecureMode().get()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
