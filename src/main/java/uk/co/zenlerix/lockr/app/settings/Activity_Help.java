package uk.co.zenlerix.lockr.app.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.utils.LocaleHelper;

/**
 * Shows a help fragment for the given url, with the toolbar title taken from a string resource.
 */
@EActivity(R.layout.activity_help)
public class Activity_Help extends AppCompatActivity implements fragHelp.Callbacks {

    private static final String TAG = Activity_Help.class.getSimpleName();

    /**
     * Defaults to an empty string so the fragment still gets a value when the extra is missing.
     */
    @Extra
    String url = "";

    @ViewById
    Toolbar toolbar;
    /**
     * Must be a valid string resource id; it is passed directly to setTitle.
     */
    @Extra
    @StringRes
    int title;
    private fragHelp help = null;

    public static void Launch(Context context, String url, @StringRes int title) {
        Activity_Help_.intent(context)
                .url(url)
                .title(title)
                .start();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @AfterViews
    void CallAfterViews() {
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        // A fragment kept after recreation is reused instead of being added again.
        fragHelp frag = (fragHelp) getFragmentManager().findFragmentById(R.id.centerFrame);

        if (frag == null) {
            frag = fragHelp_.builder()
                    .url(url)
                    .build();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.centerFrame, frag)
                    .commit();
        }
    }

    /**
     * Back is passed to the fragment first, if it has registered itself; the activity handles back
     * only when the fragment does not.
     */
    @Override
    public void onBackPressed() {
        if (help == null) {
            super.onBackPressed();
        } else if (!help.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The help fragment calls this so back presses can reach it.
     */
    @Override
    public void setFragment(fragHelp fragment) {
        this.help = fragment;
    }
}
