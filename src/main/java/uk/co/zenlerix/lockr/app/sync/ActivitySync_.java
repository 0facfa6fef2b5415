package uk.co.zenlerix.lockr.app.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.RecyclerViewEX;

/**
 * Subclass of ActivitySync that binds the toolbar, list and progress bar, inflates the sync menu,
 * routes its items and activity results, and runs the background and UI-thread methods.
 */
@SuppressLint("Registered")
public final class ActivitySync_ extends ActivitySync
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ registers the listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views and calls
        // CallAfterViews.
        setContentView(R.layout.activity_sync);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        list = ((RecyclerViewEX) hasViews.internalFindViewById(R.id.lstSyncAccounts));
        prg = ((ProgressBar) hasViews.internalFindViewById(R.id.prgBusy));
        CallAfterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.sync, menu);
        // Bound before the base method runs, because it reads the action view of mnuSync.
        mnuSync = menu.findItem(R.id.mnuSync);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.mnuDropbox) {
            mnuDropbox();
            return true;
        }
        if (itemId_ == R.id.mnuGoogleDrive) {
            mnuGoogleDrive();
            return true;
        }
        if (itemId_ == R.id.mnuUsbStorage) {
            mnuUsbStorage();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is GoogleDriveUtil.REQUEST_SIGN_IN and 102 its REQUEST_CODE_OPENER; other codes are
        // ignored here.
        switch (requestCode) {
            case 99:
                SignedIn(resultCode, data);
                break;
            case 102:
                FileChosen(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStatusChanged(final int which) {
        // Sync status callbacks arrive on a binder thread, so the work is always posted to the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySync_.super.onStatusChanged(which);
            }

        }, 0L);
    }

    @Override
    void SignedIn(final int errorCode, final Intent errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySync_.super.SignedIn(errorCode, errorMessage);
            }

        }, 0L);
    }

    @Override
    void FileChosen(final int errorCode, final Intent errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySync_.super.FileChosen(errorCode, errorMessage);
            }

        }, 0L);
    }

    @Override
    void GotAvailableFiles(final String accountName, final List<Metadata> MyFiles, final MetadataBuffer metaData) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySync_.super.GotAvailableFiles(accountName, MyFiles, metaData);
            }

        }, 0L);
    }

    @Override
    void AddAccount(final SyncProviderBase sb) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySync_.super.AddAccount(sb);
            }

        }, 0L);
    }

    @Override
    void CheckDropbox(final String ID) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitySync_.super.CheckDropbox(ID);
                } catch (Throwable e) {
                    // Failures on the executor thread go to the default handler rather than being
                    // lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void DriveConnected(final String accountName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitySync_.super.DriveConnected(accountName);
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
            super(context, ActivitySync_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySync_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySync_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain context cannot receive a result, so the request code is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
