package uk.co.zenlerix.lockr.app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.RecyclerViewEX;
import uk.co.zenlerix.lockr.app.dialogs.AlertDialog;
import uk.co.zenlerix.lockr.app.dialogs.DialogOptions;
import uk.co.zenlerix.lockr.common.DividerItemDecoration;
import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.FadeActionItem;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.TimeOutActivity;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eSyncType;
import uk.co.zenlerix.lockr.comms.DropboxUtil;
import uk.co.zenlerix.lockr.comms.GoogleDriveUtil;
import uk.co.zenlerix.lockr.comms.sync.DeviceStorageUtil;
import uk.co.zenlerix.lockr.comms.sync.SyncAdapter;
import uk.co.zenlerix.lockr.comms.sync.SyncUtils;

// Manage the Sync accounts
@SuppressLint("Registered")
public class ActivitySync extends TimeOutActivity implements SyncStatusObserver {

    private static final String TAG = "ActivitySync";
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.lstSyncAccounts)
    RecyclerViewEX list;
    @ViewById(R.id.prgBusy)
    ProgressBar prg;
    @OptionsMenuItem(R.id.mnuSync)
    MenuItem mnuSync;
    String lastResumed = null;
    Parcelable listState;
    private SyncAccountAdapter _adapter;
    private RecyclerView.Adapter _wrappedAdapter;
    private RecyclerViewTouchActionGuardManager _touchActionGuardManager;
    private RecyclerViewSwipeManager _swipeManager;
    private Object statushandle = null;

    public static void Launch(Activity activity) {
        Intent intent = new Intent(activity, ActivitySync_.class);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void CallAfterViews() {

        // Starts as cancelled; onStatusChanged switches it to RESULT_OK once a sync status has
        // been read for an account.
        setResult(RESULT_CANCELED);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(R.string.SyncProviders);
        }

        list.setEmptyView(findViewById(R.id.empty));
        list.setEmptyViewText(getString(R.string.NoSyncProviders));

        InitialiseProviderList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered on resume and removed in onPause, so status callbacks only
        // arrive while the screen is in front.
        statushandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);
        onStatusChanged(0); // update the animation
        // listState is null on the first resume, so nothing is restored until onPause has saved a
        // state.
        list.getLayoutManager().onRestoreInstanceState(listState);
        // A new token on every resume lets CheckDropbox ignore a check whose resume has since been
        // superseded by a pause and another resume.
        lastResumed = UUID.randomUUID().toString();
        CheckDropbox(lastResumed); // check if a DropBox auth was kicked off
    }

    @Override
    protected void onPause() {
        super.onPause();
        ContentResolver.removeStatusChangeListener(statushandle);
        listState = list.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        FadeActionItem v = (FadeActionItem) mnuSync.getActionView();
        v.initialise(R.drawable.ic_sync_white_48dp);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSyncing()) { // don't start another sync if we're already syncing
                    SyncUtils.TriggerRefresh();
                }
            }
        });
        registerForContextMenu(v);
        onStatusChanged(0); // update the animation
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The sync button is shown only when at least one provider is listed; removals and undo
        // call supportInvalidateOptionsMenu to re-run this.
        mnuSync.setVisible(_adapter.getItemCount() > 0);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(getString(R.string.Sync));

        // The item ids map to onContextItemSelected: 1 upload only, 2 download only, and 0 or any
        // other id a full two-way sync.
        menu.add(Menu.NONE, 0, 0, getString(R.string.UpandDown));
        menu.add(Menu.NONE, 1, 1, getString(R.string.UpOnly));
        menu.add(Menu.NONE, 2, 2, getString(R.string.DownOnly));
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // A selection made while a sync is running is swallowed but still reported as handled.
        if (isSyncing()) {
            return true; // We already kicked another one off?
        }

        switch (item.getItemId()) {
            case 1:
                SyncUtils.TriggerRefresh("", SyncAdapter.eSyncMode.Upload);
                break;
            case 2:
                SyncUtils.TriggerRefresh("", SyncAdapter.eSyncMode.Download);
                break;
            default:
                SyncUtils.TriggerRefresh();
                break;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Managers are released before the list loses its adapter, and the wrapped adapter is
        // released last, so each teardown step finds its dependencies still present.
        if (_swipeManager != null) {
            _swipeManager.release();
            _swipeManager = null;
        }

        if (_touchActionGuardManager != null) {
            _touchActionGuardManager.release();
            _touchActionGuardManager = null;
        }

        if (list != null) {
            list.setItemAnimator(null);
            list.setAdapter(null);
            list = null;
        }

        if (_wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(_wrappedAdapter);
            _wrappedAdapter = null;
        }
        _adapter = null;
        super.onDestroy();
    }

    @Background // sleep off the possibility OnResume was called because of dropbox auth
    void CheckDropbox(String ID) {
        try {
            // Waits 300 ms so that, if the screen paused and resumed in the meantime, lastResumed
            // has changed and this check is dropped.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Only the most recent resume continues the Dropbox flow.
        if (lastResumed != null && lastResumed.equals(ID)) {
            ContinueDropbox();
        }
    }


    private boolean isSyncing() {
        Account[] accounts = AccountManager.get(this).getAccountsByType("uk.co.zenlerix.lockr.account");
        // Without a registered account nothing can be syncing; only the first account of the type
        // is checked.
        if (accounts.length <= 0) {
            return false;
        }
        Account currentAccount = accounts[0];
        return ContentResolver.isSyncActive(currentAccount, "uk.co.zenlerix.lockr");
    }

    // started on another thread?!?
    @UiThread
    @Override
    public void onStatusChanged(int which) {
        Account[] accounts = AccountManager.get(this).getAccountsByType("uk.co.zenlerix.lockr.account");
        if (accounts.length <= 0) {
            return;
        }
        Account currentAccount = accounts[0];

        boolean result = ContentResolver.isSyncActive(currentAccount, "uk.co.zenlerix.lockr");
        this.updateRefresh(result);
        // Reached only when an account exists, so the result becomes OK only after a status read.
        setResult(RESULT_OK);

    }

    void updateRefresh(boolean isActive) {
        // The menu may not be created yet when onStatusChanged first runs from onResume.
        if (mnuSync == null) {
            return;
        }
        if (isActive) {
            ((FadeActionItem) mnuSync.getActionView()).Spin(true);
        } else {
            ((FadeActionItem) mnuSync.getActionView()).Spin(false);
        }
        RefreshList();
    }

    @OptionsItem
    void mnuDropbox() {
        DropboxUtil.getInstance().Authenticate(this);
    }

    @OptionsItem
    void mnuGoogleDrive() {
        AddGoogleDrive();
    }

    @OptionsItem
    void mnuUsbStorage() {
        AddDeviceStorage();
    }

    void ContinueDropbox() { // runs on CheckDropbox's background thread: the account and file checks go over the network
        if (DropboxUtil.getInstance().AfterAuthenticate()) {

            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    prg.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
            });

            SyncProviderBase sb = DropboxUtil.getInstance().getSyncProvider();
            if (sb == null) {
                toolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        prg.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        Utils.SnackBar(ActivitySync.this, "Error accessing Sync provider");
                    }
                });
                return;
            }

            sb.setWalletName(Wallet.Current().getName());
            // If a wallet file with this name already exists in Dropbox, the provider is added
            // disabled and the user is warned, so the remote copy is not overwritten
            // automatically.
            final boolean exists = DropboxUtil.getInstance().fileExists(Wallet.getWalletNameWithExtension(sb.getWalletName()));

            sb.setEnabled(!exists);
            AddAccount(sb);

            toolbar.post(new Runnable() {
                @Override
                public void run() {

                    prg.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);

                    if (exists) {
                        Utils.msgBox(ActivitySync.this, R.string.Warning, R.string.ExistingFileinDrive, R.string.OK);
                    }

                    // Disposed only after the existence check and account add have used the
                    // Dropbox instance.
                    DropboxUtil.Dispose(); // free up the memory
                }
            });
        }
    }

    public void AddDeviceStorage() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            // Request code 80; the result handler adds the account whatever the grant outcome.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 80);
        } else {
            AfterAddAccount();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // add the storage account after a short delay
        toolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                AfterAddAccount();
            }
        }, 1000);
    }

    private void AfterAddAccount() {
        SyncProviderBase sb = new SyncProviderDeviceStorage();
        sb.setUUID(UUID.randomUUID());
        sb.setAccessToken("");
        // For device storage the wallet file name is stored in the email field.
        sb.setAccountEmail(Wallet.getWalletNameWithExtension(Wallet.Current().getName()));

        sb.setAccountName(getString(R.string.DeviceStorage));
        sb.setWalletName(Wallet.Current().getName());
        sb.setDriveFileID("");
        sb.setEnabled(true);

        AddAccount(sb);
    }

    private void AddGoogleDrive() {
        GoogleDriveUtil.getInstance().authorise(this);
    }

    @UiThread
    void SignedIn(int errorCode, Intent errorMessage) {
        // A cancelled sign-in adds nothing.
        if (errorCode == RESULT_CANCELED) {
            return;
        }
        final String accountName = GoogleSignIn.getLastSignedInAccount(this).getEmail();
        GoogleDriveUtil.getInstance().ensureClient(this);
        GoogleDriveUtil.getInstance().requestSync(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                DriveConnected(accountName);
            }
        });
    }

    @UiThread
    void FileChosen(int errorCode, Intent errorMessage) {
        if (errorCode == RESULT_OK) {
            Log.d(TAG, "Shared file is now available");
        }
    }

    @Background
    void DriveConnected(String accountName) {
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                prg.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        });

        // Existing Google Drive providers for this wallet are passed in when looking up available
        // files.
        List<SyncProviderBase> Clients = SyncProviderBase.GetItems(Wallet.Current().getName(), eSyncType.GoogleDrive);

        Pair<List<Metadata>, MetadataBuffer> pair = GoogleDriveUtil.getInstance().getAvailableFiles(Clients, false);

        GotAvailableFiles(accountName, pair.first, pair.second);

        // Disposed on the background thread once the file list has been handed off to the UI
        // thread.
        GoogleDriveUtil.Dispose();
    }

    @UiThread
    void GotAvailableFiles(String accountName, List<Metadata> MyFiles, MetadataBuffer metaData) {
        SyncProviderBase sb = new SyncProviderGoogleDrive();
        sb.setUUID(UUID.randomUUID());
        sb.setAccessToken("");
        sb.setAccountEmail(accountName);
        sb.setAccountName(getString(R.string.GoogleDrive));
        sb.setWalletName(Wallet.Current().getName());
        sb.setEnabled(true);
        sb.setDriveFileID("");

        for (Metadata f : MyFiles) {
            // Only the first file whose name matches the wallet is used; a match disables the new
            // provider and records that file's id.
            if (f.getTitle().equals(Wallet.getWalletNameWithExtension(Wallet.Current().getName()))) {  // found a wallet with the correct name
                Log.w(TAG, "Matching database found in Google Drive");
                sb.setEnabled(false);
                sb.setDriveFileID(f.getDriveId().encodeToString());

                Utils.msgBox(ActivitySync.this, R.string.Warning, R.string.ExistingFileinDrive, R.string.OK);

                break;
            }
        }

        // The metadata buffer is released once all entries have been read, before the account is
        // added.
        metaData.release();

        AddAccount(sb);
    }

    public void RefreshList() {
        if (_adapter != null) {
            _adapter.Reload();
            _adapter.notifyDataSetChanged();
        }
    }

    private void InitialiseProviderList() {

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        _touchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Scrolling is blocked while a swipe-dismiss animation is running.
        _touchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        _touchActionGuardManager.setEnabled(true);

        _swipeManager = new RecyclerViewSwipeManager();

        _adapter = new SyncAccountAdapter(this);
        _wrappedAdapter = _swipeManager.createWrappedAdapter(_adapter);

        LinearLayoutManager _layoutManager = new LinearLayoutManager(this);

        list.setLayoutManager(_layoutManager);
        // The swipe manager works through the wrapped adapter, so the list must be given that
        // adapter and not _adapter.
        list.setAdapter(_wrappedAdapter); // requires *wrapped* adapter
        list.setHasFixedSize(true);
        list.addItemDecoration(new DividerItemDecoration(this));
        list.setItemAnimator(new SwipeDismissItemAnimator());
        _touchActionGuardManager.attachRecyclerView(list);
        _swipeManager.attachRecyclerView(list);

        _adapter.setEventListener(new SyncAccountAdapter.EventListener() {
            @Override
            public void onItemRemoved(int position, SyncProviderBase item) {
                supportInvalidateOptionsMenu(); // Remove the 'Sync' button if the list is now empty

                String sMsg = String.format(getString(R.string.ItemRemoved), item.getAccountName());

                Utils.SnackBar(toolbar, sMsg, R.string.Undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _adapter.UndoLastDelete();
                        supportInvalidateOptionsMenu();
                    }
                });
            }

            @Override
            public void onItemPinned(int position, SyncProviderBase item) {
            }

            @Override
            public void onItemViewClicked(View v, boolean pinned, SyncProviderBase item) {
            }
        });
    }

    @UiThread
    void AddAccount(SyncProviderBase sb) {

        try {

            prg.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);

            // A duplicate account is refused after the busy spinner is hidden, so the list is
            // still shown again.
            if (sb.AccountExists()) {
                Utils.SnackBar(toolbar, R.string.DuplicateAccount);
                return;
            }

            int pos = _adapter.Add(sb);
            _adapter.notifyItemInserted(pos);
            list.smoothScrollToPosition(pos);

            // On non-removable storage the user is told the folder in which the wallet copy will
            // be kept.
            if (sb.getType() == eSyncType.DeviceStorage && !Environment.isExternalStorageRemovable()) {

                String strFolder = DeviceStorageUtil.getStorageFolder(Wallet.Current().getName()).getAbsolutePath();
                String strMsg = String.format(getString(R.string.ExternalStorageNonRemovable), strFolder);

                Utils.msgBox(ActivitySync.this, getString(R.string.DeviceStorage), strMsg, getString(R.string.OK));
            }

            supportInvalidateOptionsMenu();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void ShowSyncLog(Events.ShowSyncLog event) {

        DialogOptions dlgStuff = new DialogOptions(this);
        dlgStuff.setTitle(R.string.SyncLog);
        dlgStuff.setBody(event.getLog());
        dlgStuff.setCancelable(true);
        dlgStuff.setCancelableOnTouchOutside(true);
        AlertDialog.showDialog(this, dlgStuff, "dialog_sync_log");

    }
    
}
