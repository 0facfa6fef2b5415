package uk.co.zenlerix.lockr.app.folders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.SupportFloatingActionsMenu;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.clans.fab.FloatingActionButton;

import java.util.UUID;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.AppBarEX;
import uk.co.zenlerix.lockr.common.Keep_;
import uk.co.zenlerix.utils.ZenlerixCoordinatorLayout;

/**
 * Subclass of ActivityFolders that fills in extras, saved flags, the Keep instance and view
 * fields, then wires the FAB clicks. Start it through intent(...) so the extra keys match.
 */
@SuppressLint("Registered")
public final class ActivityFolders_
    extends ActivityFolders
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys. injectExtras_ and IntentBuilder_ repeat these as literals, so any rename must
     * change all three places.
     */
    public final static String FOLDER_ID_EXTRA = "folderID";
    public final static String ICE_USER_EXTRA = "IceUser";
    public final static String SEARCH_EXTRA = "Search";
    public final static String WALLET_NAME_EXTRA = "walletName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so listeners registered during init_ and super.onCreate
        // attach to this activity's notifier. Restoring the previous one afterwards keeps nested
        // setups from sharing it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so injected fields are already set when the base
        // onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored. It triggers onViewChanged, which
        // binds the views and calls CallAfterViews.
        setContentView(R.layout.activity_folders);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast, so a wrong target type fails with ClassCastException at the
        // caller.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        keep = Keep_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so replacing the layout rebinds the views and
        // runs CallAfterViews again.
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

    public static IntentBuilder_ intent(android.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field is null when its id is missing from the layout. The click listeners below are
        // attached only to views that were found.
        nav = ((NavigationView) hasViews.internalFindViewById(R.id.nav));
        slidingDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.slidingDrawer));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbarCollapse = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.toolbarCollapse));
        fabPaste = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fabPaste));
        root = ((ZenlerixCoordinatorLayout) hasViews.internalFindViewById(R.id.root));
        appbar = ((AppBarEX) hasViews.internalFindViewById(R.id.appbar));
        backdrop = ((ImageView) hasViews.internalFindViewById(R.id.backdrop));
        fab = ((SupportFloatingActionsMenu) hasViews.internalFindViewById(R.id.fab));
        fabCard = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fabCard));
        fabFolder = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fabFolder));
        fabSection = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fabSection));
        fabGroup = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fabGroup));
        View view_fabSection = ((View)(hasViews.internalFindViewById(R.id.fabSection)));
        if (view_fabSection!= null) {
            view_fabSection.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    fabSection();
                }

            }
            );
        }
        View view_fabGroup = ((View)(hasViews.internalFindViewById(R.id.fabGroup)));
        if (view_fabGroup!= null) {
            view_fabGroup.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    fabGroup();
                }

            }
            );
        }
        View view_fabFolder = ((View)(hasViews.internalFindViewById(R.id.fabFolder)));
        if (view_fabFolder!= null) {
            view_fabFolder.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    fabFolder();
                }

            }
            );
        }
        View view_fabCard = ((View)(hasViews.internalFindViewById(R.id.fabCard)));
        if (view_fabCard!= null) {
            view_fabCard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    fabCard();
                }

            }
            );
        }
        View view_fabPaste = ((View)(hasViews.internalFindViewById(R.id.fabPaste)));
        if (view_fabPaste!= null) {
            view_fabPaste.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    fabPaste();
                }

            }
            );
        }
        // This is called last so every view field and listener is already in place.
        CallAfterViews();
    }

    /**
     * Only keys that are present are copied, and missing keys leave the field's current value. A
     * null extras bundle leaves all fields untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("walletName")) {
                walletName = extras_.getString("walletName");
            }
            if (extras_.containsKey("folderID")) {
                // The value is read as Serializable, so a non-UUID under this key throws
                // ClassCastException.
                folderID = ((UUID) extras_.getSerializable("folderID"));
            }
            if (extras_.containsKey("IceUser")) {
                IceUser = ((UUID) extras_.getSerializable("IceUser"));
            }
            if (extras_.containsKey("Search")) {
                Search = extras_.getBoolean("Search");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are read again so a replacement intent updates the fields. Keys absent from the
        // new intent keep their earlier values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these three flags survive recreation; the rest comes from the intent extras again.
        outState.putBoolean("hasAnimated", hasAnimated);
        outState.putBoolean("autoSearch", autoSearch);
        outState.putBoolean("BackOnce", BackOnce);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no bundle, so the flags keep their defaults.
        if (savedInstanceState == null) {
            return ;
        }
        // Missing keys read as false.
        hasAnimated = savedInstanceState.getBoolean("hasAnimated");
        autoSearch = savedInstanceState.getBoolean("autoSearch");
        BackOnce = savedInstanceState.getBoolean("BackOnce");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityIce.Launch uses 100, which routes here to SyncComplete, and 8192 goes to
        // CardClosed. Any other code is handled only by super.
        switch (requestCode) {
            case  100 :
            SyncComplete(resultCode);
            break;
            case  8192 :
            CardClosed(resultCode, data);
            break;
            default:
            break;
        }
    }

    @Override
    void updateRefresh(final boolean isSyncing) {
        // On the main thread this runs directly. From any other thread it is posted with no delay,
        // so the caller returns before the update is applied.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateRefresh(isSyncing);
        }
         else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ActivityFolders_.super.updateRefresh(isSyncing);
                }

            }
            , 0L);
        }
    }

    /**
     * startForResult prefers the support fragment, then the platform fragment, then an activity
     * context, so the result reaches whoever started it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityFolders_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // If the fragment is not attached, getActivity() returns null and the builder gets no
            // context.
            super(fragment.getActivity(), ActivityFolders_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityFolders_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path does not pass lastOptions.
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
                        // A non-activity context cannot receive a result, so requestCode is
                        // ignored here.
                        context.startActivity(intent,lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ walletName(String walletName) {
            // The key must match the one injectExtras_ reads.
            return super.extra("walletName", walletName);
        }

        public IntentBuilder_ folderID(UUID folderID) {
            return super.extra("folderID", folderID);
        }

        public IntentBuilder_ IceUser(UUID IceUser) {
            return super.extra("IceUser", IceUser);
        }

        public IntentBuilder_ Search(boolean Search) {
            return super.extra("Search", Search);
        }

    }

}
