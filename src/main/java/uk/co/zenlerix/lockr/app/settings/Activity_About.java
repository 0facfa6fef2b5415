package uk.co.zenlerix.lockr.app.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.utils.LocaleHelper;

/**
 * Shows the purchase-details fragment with sign-in turned off, under a toolbar titled About.
 */
@EActivity(R.layout.activity_help)
public class Activity_About extends AppCompatActivity {

    private static final String TAG = Activity_About.class.getSimpleName();

    @ViewById
    Toolbar toolbar;

    public static void Launch(Context context) {
        Activity_About_.intent(context)
                .start();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the locale chosen by LocaleHelper applies to this screen.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @AfterViews
    void CallAfterViews() {
        toolbar.setTitle(R.string.About);
        setSupportActionBar(toolbar);

        // After a recreation the fragment manager already holds the fragment, so a new one is
        // added only when none is found.
        fragPurchaseDetails frag = (fragPurchaseDetails) getFragmentManager().findFragmentById(R.id.centerFrame);

        if (frag == null) {
            frag = fragPurchaseDetails_.builder()
                    .NoSignIn(true)
                    .build();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.centerFrame, frag)
                    .commit();
        }
    }
}
