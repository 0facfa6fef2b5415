package uk.co.zenlerix.lockr.app.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.importer.ActivityImporter;
import uk.co.zenlerix.lockr.common.SignInHelper2;
import uk.co.zenlerix.lockr.common.SignInHelper2_;
import uk.co.zenlerix.lockr.comms.VersionChecker_;
import uk.co.zenlerix.utils.ZenlerixCoordinatorLayout;

/**
 * Subclass of ActivityLogin that fills in the extras and beans, binds the views, inflates the
 * options menu and routes the activity results. It is the launcher activity.
 */
@SuppressLint("Registered")
public final class ActivityLogin_
    extends ActivityLogin
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys. injectExtras_, IntentBuilder_ and ActivityLogin.Launch use the same literals.
     */
    public final static String SNACK_MESSAGE_STRING_EXTRA = "snackMessageString";
    public final static String SNACK_MESSAGE_EXTRA = "snackMessage";
    public final static String QUIT_EXTRA = "QUIT";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras and beans are in place before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views and calls
        // CallAfterViews.
        setContentView(R.layout.activity_login);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        signInHelper = SignInHelper2_.getInstance_(this);
        versionChecker = VersionChecker_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * The menu items are bound before the base method runs, because it sets mnuBugReport
     * visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.login, menu);
        mnuBugReport = menu.findItem(R.id.mnu_bug_report);
        mnuAbout = menu.findItem(R.id.mnu_about);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.mnu_manual) {
            mnuManual();
            return true;
        }
        if (itemId_ == R.id.mnu_bug_report) {
            mnuBugReport();
            return true;
        }
        if (itemId_ == R.id.mnu_about) {
            mnuAbout();
            return true;
        }
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field is null when its id is missing from the layout.
        root = ((ZenlerixCoordinatorLayout) hasViews.internalFindViewById(R.id.root));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        slidingDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        toolbarCollapse = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsing_toolbar));
        backdrop = ((ImageView) hasViews.internalFindViewById(R.id.backdrop));
        appbar = ((AppBarLayout) hasViews.internalFindViewById(R.id.appbar));
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        // Called last, once every view field is in place.
        CallAfterViews();
    }

    /**
     * Only keys that are present are copied; missing keys keep the field's current value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("snackMessageString")) {
                snackMessageString = extras_.getString("snackMessageString");
            }
            if (extras_.containsKey("snackMessage")) {
                snackMessage = extras_.getInt("snackMessage");
            }
            if (extras_.containsKey("QUIT")) {
                QUIT = extras_.getBoolean("QUIT");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 import, 1001 billing purchase flow, 8191 Google sign-in. Any other code is handled
        // only by super.
        switch (requestCode) {
            case ActivityImporter.IMPORT:
            {
                // A cancelled import may return no intent; the wallet name is then null.
                Bundle extras_ = (((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle());
                String walletName = extras_.getString("LOCKR");
                AfterImport(resultCode, data, walletName);
                break;
            }
            case  1001 :
            {
                OnPurchase(resultCode, data);
                break;
            }
            case SignInHelper2.RC_SIGN_IN:
            {
                PlayServicesResult(resultCode, data);
                break;
            }
            default:
            break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityLogin_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityLogin_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityLogin_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            }
             else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
                 else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    }
                     else {
                        // A non-activity context cannot receive a result.
                        context.startActivity(intent,lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ snackMessageString(String snackMessageString) {
            return super.extra("snackMessageString", snackMessageString);
        }

        public IntentBuilder_ snackMessage(int snackMessage) {
            return super.extra("snackMessage", snackMessage);
        }

        public IntentBuilder_ QUIT(boolean QUIT) {
            return super.extra("QUIT", QUIT);
        }

    }

}
