package uk.co.zenlerix.lockr.app.importer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.dropbox.core.v2.files.FileMetadata;
import com.google.android.gms.drive.DriveId;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.sync.SyncProviderDropbox;
import uk.co.zenlerix.lockr.app.sync.SyncProviderGoogleDrive;

@SuppressLint("Registered")
public final class ActivityImporter_ extends ActivityImporter
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects view-bound listeners registered during init_ so they run once the content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so the registration inside init_ lands on this
        // activity's notifier; the previous one is restored afterwards so nested construction
        // elsewhere is not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Saved fields are restored in init_ before the superclass onCreate, so code in the base
        // onCreate already sees rdoIndex and lastResumed.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged, which binds the views and then calls
        // CallAfterViews; the fields are null until this line runs.
        setContentView(R.layout.activity_importer);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong type parameter only fails at the assignment site with a
        // ClassCastException.
        return (T) findViewById(id);
    }

    /**
     * Wires injected singletons and restores state; it must stay ahead of super.onCreate, as the
     * order in onCreate relies on.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        importHelper = ImportHelper_.getInstance_(this);
        clientKPS = KPSImporter_.getInstance_(this);
        clientUSB = USBImporter_.getInstance_(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so views are rebound whichever overload is used.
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
     * Binds view fields by id and attaches click handlers. Any id missing from the layout leaves
     * its field null, and the null checks below skip the listener for it.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbarCollapse = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.toolbarCollapse));
        backdrop = ((ImageView) hasViews.internalFindViewById(R.id.backdrop));
        appbar = ((AppBarLayout) hasViews.internalFindViewById(R.id.appbar));
        nest = ((NestedScrollView) hasViews.internalFindViewById(R.id.nest));
        btnNext = ((Button) hasViews.internalFindViewById(R.id.btnNext));
        btnNext2 = ((Button) hasViews.internalFindViewById(R.id.btnNext2));
        rdo = ((RadioGroup) hasViews.internalFindViewById(R.id.rdo));
        rdoFolders = ((RadioGroup) hasViews.internalFindViewById(R.id.rdoFolders));
        rdoFiles = ((RadioGroup) hasViews.internalFindViewById(R.id.rdoFiles));
        flipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.flipper));
        btnImport = ((Button) hasViews.internalFindViewById(R.id.btnImport));
        rdoPasswordSafe = ((RadioButton) hasViews.internalFindViewById(R.id.rdoPasswordSafe));
        rdoDropbox = ((RadioButton) hasViews.internalFindViewById(R.id.rdoDropbox));
        rdoDeviceStorage = ((RadioButton) hasViews.internalFindViewById(R.id.rdoDeviceStorage));
        rdoGoogleDrive = ((RadioButton) hasViews.internalFindViewById(R.id.rdoGoogleDrive));
        // The back buttons are not kept as fields; both route to the same btnBack handler.
        View view_btnBack = hasViews.internalFindViewById(R.id.btnBack);
        View view_btnBack2 = hasViews.internalFindViewById(R.id.btnBack2);
        if (btnNext!= null) {
            btnNext.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityImporter_.this.btnNext();
                }

            }
            );
            btnNext.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    ActivityImporter_.this.btnNextLong();
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }

            }
            );
        }
        if (btnNext2 != null) {
            btnNext2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityImporter_.this.btnNext2();
                }

            }
            );
        }
        if (view_btnBack!= null) {
            view_btnBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityImporter_.this.btnBack();
                }

            }
            );
        }
        if (view_btnBack2 != null) {
            view_btnBack2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityImporter_.this.btnBack();
                }

            }
            );
        }
        if (btnImport!= null) {
            btnImport.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityImporter_.this.btnImport();
                }

            }
            );
        }
        // Runs only after all fields and listeners are in place, so it may rely on them.
        CallAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only rdoIndex and lastResumed survive recreation; any other state is rebuilt from
        // scratch.
        outState.putInt("rdoIndex", rdoIndex);
        outState.putString("lastResumed", lastResumed);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a fresh start, leaving the field defaults untouched.
        if (savedInstanceState == null) {
            return ;
        }
        // getInt gives 0 if the key is absent.
        rdoIndex = savedInstanceState.getInt("rdoIndex");
        lastResumed = savedInstanceState.getString("lastResumed");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 99 and 102 must match the ones used when the matching activities were
        // started; any other code is ignored here.
        switch (requestCode) {
            case 99:
                GoogleSignedIn(resultCode, data);
                break;
            case 102:
                DataFileChosen(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    void SetPage(final ActivityImporter.ePageType pageType) {
        // Calls already on the main thread run at once; calls from other threads are posted so the
        // UI is only touched on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.SetPage(pageType);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ActivityImporter_.super.SetPage(pageType);
                }

            }, 0L);
        }
    }

    @Override
    public void ImportFinished(final boolean success, final String message, final String walletName) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.ImportFinished(success, message, walletName);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ActivityImporter_.super.ImportFinished(success, message, walletName);
                }

            }, 0L);
        }
    }

    @Override
    public void AfterAddDropboxAccount(final SyncProviderDropbox account, final FileMetadata meta, final String walletName, final String driveId) {
        // Always posted, even from the main thread, so the callback runs after the current UI work
        // rather than inside it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityImporter_.super.AfterAddDropboxAccount(account, meta, walletName, driveId);
            }

        }, 0L);
    }

    @Override
    void AfterGetFileName(final String fileName) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityImporter_.super.AfterGetFileName(fileName);
            }

        }, 0L);
    }

    @Override
    public void AfterAddDriveAccount(final SyncProviderGoogleDrive account, final boolean status, final String walletName, final String driveId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityImporter_.super.AfterAddDriveAccount(account, status, walletName, driveId);
            }

        }, 0L);
    }

    @Override
    void checkMultiResume(final String testValue) {
        // Tasks with the "DropBox" serial id run one at a time in submission order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "DropBox") {


            @Override
            public void execute() {
                try {
                    ActivityImporter_.super.checkMultiResume(testValue);
                } catch (Throwable e) {
                    // Exceptions thrown on the background thread are passed to the default handler
                    // rather than silently lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void AddDropboxAccount(final String walletName, final String driveID) {
        // Runs off the main thread with no serial id, so it may overlap with other background
        // tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityImporter_.super.AddDropboxAccount(walletName, driveID);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void GetFileName(final DriveId driveID) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityImporter_.super.GetFileName(driveID);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void AddDriveAccount(final String accountEmail, final String walletName, final String driveID) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityImporter_.super.AddDriveAccount(accountEmail, walletName, driveID);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityImporter_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // getActivity() must be non-null, so the fragment has to be attached when the builder
            // is made.
            super(fragment.getActivity(), ActivityImporter_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityImporter_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment sends the result to that fragment's onActivityResult
            // rather than the activity's.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and a plain start is done.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
