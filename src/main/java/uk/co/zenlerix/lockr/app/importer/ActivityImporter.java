package uk.co.zenlerix.lockr.app.importer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.dropbox.core.v2.files.FileMetadata;
import com.google.android.gms.drive.DriveId;

import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.alarms.AlarmHelper;
import uk.co.zenlerix.lockr.app.sync.SyncProviderDropbox;
import uk.co.zenlerix.lockr.app.sync.SyncProviderGoogleDrive;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.comms.DropboxUtil;
import uk.co.zenlerix.lockr.comms.GoogleDriveUtil;

@EActivity(R.layout.activity_import)
@SuppressLint("Registered")
public class ActivityImporter extends AppCompatActivity {

	private static final String TAG = "ActivityImporter";
	public static final int STORAGE_PERMISSION = 201;
	public static final int IMPORT = 200;
	int rdoIndex = -1;
	String lastResumed = null;

	@ViewById(R.id.toolbar)
	Toolbar toolbar;

	@ViewById(R.id.toolbar_collapse)
	CollapsingToolbarLayout toolbarCollapse;

	@ViewById(R.id.appbar)
	AppBarLayout appbar;

	@ViewById(R.id.btnImport)
	Button btnImport;

	@ViewById(R.id.btnNext)
	Button btnNext;

	@ViewById(R.id.btnNext2)
	Button btnNext2;

	@ViewById(R.id.backdrop)
	ImageView backdrop;

	@ViewById(R.id.nest)
	NestedScrollView nest;

	@ViewById(R.id.flipper)
	ViewFlipper flipper;

	@ViewById(R.id.rdoFolders)
	RadioGroup rdoFolders;

	@ViewById(R.id.rdoFiles)
	RadioGroup rdoFiles;

	@ViewById(R.id.rdo)
	RadioGroup rdo;

	@ViewById(R.id.rdoDropbox)
	RadioButton rdoDropbox;

	@ViewById(R.id.rdoGoogleDrive)
	RadioButton rdoGoogleDrive;

	@ViewById(R.id.rdoPasswordSafe)
	RadioButton rdoPasswordSafe;

	@ViewById(R.id.rdoDeviceStorage)
	RadioButton rdoDeviceStorage;

	@Bean
	ImportHelper importHelper;

	@Bean
	KPSImporter clientKPS;

	@Bean
	USBImporter clientUSB;

	public static void Launch(Activity activity) {
		Intent intent = new Intent(ZenlerixApp.getInstance(), ActivityImporter_.class);
		activity.startActivityForResult(intent, IMPORT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//noinspection ConstantConditions
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	@SuppressWarnings("unused")
	@AfterViews
	void CallAfterViews() {
		setSupportActionBar(toolbar);

		// When headers auto-collapse, the backdrop is hidden while the app bar collapses without
		// animation, then shown again after 1000 ms. Nested scrolling is turned off to match.
		if (ZenlerixApp.prefs.AutoCollapseHeaders().get()) {
			backdrop.setVisibility(View.GONE);
			appbar.setExpanded(false, false);
			backdrop.postDelayed(new Runnable() {
				@Override
				public void run() {
					backdrop.setVisibility(View.VISIBLE);
				}
			}, 1000);
		}
		nest.setNestedScrollingEnabled(ZenlerixApp.prefs.AutoCollapseHeaders().get() == false);
		backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
		toolbarCollapse.setTitle(getString(R.string.Dropbox));
		checkPermission();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with the unregister in onPause, so GotFiles and GotFolders only
		// arrive while the activity is in the foreground.
		EventBus.getDefault().register(this);
		// A new token on every resume is what lets checkMultiResume tell the latest resume apart
		// from earlier ones.
		lastResumed = UUID.randomUUID().toString();
		checkMultiResume(lastResumed);
	}

	/**
	 * Guards against onResume firing repeatedly in quick succession during a Dropbox import. Each
	 * resume stores a fresh UUID in lastResumed, sleeps 500 ms, then carries on only if no later
	 * resume has replaced that UUID. ActivityImporter_ runs this on a serial background thread, so
	 * the sleep does not hold up the main thread, where SetPage is posted.
	 */
	void checkMultiResume(String resumeId)
	{
		// onResume may fire more than once in quick succession; only the most recent call carries on
		if (importHelper.getCurrentImportType() == ImportHelper.ImportType.Dropbox)
		{
			SetPage(ePageType.Wait);
			try {
				Thread.sleep(500);
			} catch (InterruptedException exception) {
				exception.printStackTrace();
			}
			// A later onResume has overwritten lastResumed, so this call steps aside and lets the
			// newest one call ActivityWasReset.
			if (lastResumed != null && !lastResumed.equals(resumeId)) {
				Log.e(TAG, "Multi Resume Detected");
				return;
			}
		}
		importHelper.ActivityWasReset(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SetPage(ePageType.ProviderList);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back from any page other than the provider list returns to that list instead of closing
		// the activity.
		if (flipper.getDisplayedChild() != ePageType.ProviderList.getIndex())
			SetPage(ePageType.ProviderList);
		else
			super.onBackPressed();
	}

	void SetPage(ePageType page) {
		flipper.setDisplayedChild(page.getIndex());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void GotFiles(final ImportHelper.GotFilesEvent event) {
		// callbacks on main thread
		if (event.getFiles().isEmpty()) {
			Utils.SnackBar(flipper, R.string.NoLockrInAccount);
			SetPage(ePageType.ProviderList);
		} else {
			// Removes buttons left from an earlier listing so a second fetch does not append
			// duplicates.
			rdoFiles.removeAllViews(); // empty in case this isn't the first time
			int index = 0;
			for (final ImportHelper.ImportFile file : event.getFiles()) {
				RadioButton button = new RadioButton(this);

				// Layout params are copied from the first static provider button, so rdo must
				// always have at least one child.
				button.setLayoutParams(rdo.getChildAt(0).getLayoutParams());
				// Ids restart at 0 for each list, so they are only unique inside this group. That
				// is enough for getCheckedRadioButtonId and findViewById scoped to rdoFiles.
				button.setId(index);
				button.setText(file.getFileName());
				button.setTag(file.getFileId());
				rdoFiles.addView(button);
				index++;
			}
			SetPage(ePageType.FileList);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void GotFolders(final ImportHelper.GotFoldersEvent event) {
		// callbacks on main thread
		if (event.getFiles().isEmpty()) {
			Utils.SnackBar(flipper, R.string.NoLockrInAccount);
			SetPage(ePageType.ProviderList);
		} else {
			rdoFolders.removeAllViews(); // empty in case this isn't the first time
			int index = 0;
			for (final ImportHelper.ImportFile file : event.getFiles()) {
				RadioButton button = new RadioButton(this);

				button.setLayoutParams(rdo.getChildAt(0).getLayoutParams());
				button.setId(index);
				button.setText(file.getFileName());
				button.setTag(file.getFileId());
				rdoFolders.addView(button);
				index++;
			}
			SetPage(ePageType.FolderList);
		}
	}


	// region 'Events'

	@Click(R.id.btnNext)
	void btnNext() {
		SetPage(ePageType.Wait);
		switch (rdo.getCheckedRadioButtonId()) {
			case R.id.rdoGoogleDrive:
				// A normal click clears any shared-wallet state. A long click on btnNext sets
				// sharedGoogleWallet to true instead.
				importHelper.googleAccountName = "";
				importHelper.sharedGoogleWallet = false;
				importHelper.GetFiles(this, ImportHelper.ImportType.GoogleDrive);
				break;
			case R.id.rdoDropbox:
				importHelper.GetFiles(this, ImportHelper.ImportType.Dropbox);
				break;
			case R.id.rdoPasswordSafe:
				importHelper.GetFiles(this, ImportHelper.ImportType.KPS);
				break;
			case R.id.rdoDeviceStorage:
				importHelper.GetFiles(this, ImportHelper.ImportType.USB);
				break;
		}
	}

	@Click(R.id.btnNext2)
	void btnNext2() {
		// Assumes a folder is checked. btnNext2 is only enabled by the rdoFolders listener when a
		// selection exists.
		RadioButton folder = rdoFolders.findViewById(rdoFolders.getCheckedRadioButtonId());
		//noinspection unchecked
		Pair<USBImporter.eStorageType, String> tag = (Pair<USBImporter.eStorageType, String>) folder.getTag();
		final String[] files = clientUSB.getFileList(tag.first, tag.second);
		rdoFiles.removeAllViews();
		if (files == null || files.length <= 0)
		{
			Utils.SnackBar(flipper, R.string.NoLockrInAccount);
			SetPage(ePageType.ProviderList);
		}
		else
		{
			int index = 0;
			for (final String file : files)
			{
				RadioButton button = new RadioButton(this);

				button.setLayoutParams(rdo.getChildAt(0).getLayoutParams());
				button.setId(index);
				button.setText(file);
				// Each file button is tagged with the storage type only. btnImport reads the
				// folder path back from the checked folder, not from here.
				button.setTag(tag.first);
				rdoFiles.addView(button);
				index++;
			}
			SetPage(ePageType.FileList);
		}
	}

	@Click(R.id.btnBack)
	void btnBack() {
		SetPage(ePageType.ProviderList);
		btnImport.setEnabled(false);
		btnNext2.setEnabled(false);
		rdoFiles.clearCheck();
		rdoFolders.clearCheck();
	}

	@Click(R.id.btnImport)
	void btnImport() {
		SetPage(ePageType.Wait);

		// The checked button's text is the display name and its tag carries the identifier set
		// when the list was built. For cloud providers that tag is a file id String; for device
		// storage it is an eStorageType.
		final RadioButton file = rdoFiles.findViewById(rdoFiles.getCheckedRadioButtonId());

		// This switches on rdoIndex, the last provider id recorded by the rdo listener, not on the
		// group's current check. It stays -1 until initUI has run, and then no case matches.
		switch (rdoIndex) {
			case R.id.rdoGoogleDrive:

				AddDriveAccount(importHelper.googleAccountName,
						file.getText().toString(), (String) file.getTag());
				break;
			case R.id.rdoDropbox:
				AddDropboxAccount(file.getText().toString(), (String) file.getTag());
				break;
			case R.id.rdoPasswordSafe:
				final String walletName = file.getText().toString();
				clientKPS.Import(walletName, new KPSImporter.ImporterCallback() {
					@Override
					public void Finished(boolean success, String error) {
						ImportFinished(success, error, walletName);
					}
				});
				break;
			case R.id.rdoDeviceStorage:
				SetPage(ePageType.Wait);
				// For device storage, the folder's tag holds a Pair of storage type and path, set
				// by GotFolders. tag.second is also passed on as the wallet name once the import
				// finishes.
				final RadioButton folder = rdoFolders.findViewById(rdoFolders.getCheckedRadioButtonId());
				//noinspection unchecked
				final Pair<USBImporter.eStorageType, String> tag = (Pair<USBImporter.eStorageType, String>) folder.getTag();
				clientUSB.Restore(tag.first, tag.second, file.getText().toString(), new USBImporter.ImporterCallback() {
					@Override
					public void Finished(boolean success, String error) {
						ImportFinished(success, error, tag.second);
					}
				});
				break;
		}
	}

	/**
	 * A long press only does something for Google Drive, where it starts a shared-wallet fetch.
	 * For any other provider it is ignored.
	 */
	@LongClick(R.id.btnNext)
	void btnNextLong() {
		switch (rdo.getCheckedRadioButtonId()) {
			case R.id.rdoGoogleDrive:
				importHelper.sharedGoogleWallet = true;
				importHelper.GetFiles(this, ImportHelper.ImportType.GoogleDrive);
				break;
		}
	}
	// endregion


	// region Callbacks

	public void ImportFinished(boolean success, String error, final String walletName) {
		if (success)
			ImportComplete(walletName);
		else {
			Utils.SnackBar(flipper, "Import Error: \n" + error);
			SetPage(ePageType.ProviderList);
		}
	}

	public void ImportComplete(final String walletName) {
		// Alarms are reset before returning, so they reflect the wallet set that now includes the
		// import.
		AlarmHelper.ResetAllAlarms();

		Intent intent = new Intent();
		// The caller that started this activity with IMPORT reads the wallet name from the "LOCKR"
		// extra.
		intent.putExtra("LOCKR", walletName);
		setResult(Activity.RESULT_OK, intent);

		ZenlerixApp.prefs.LastWallet().put(walletName);

		finish();
	}
	// endregion


	// region Dropbox
	public void AddDropboxAccount(final String walletFileName, final String walletDriveID) {
		// The download takes the name with its extension removed, the revision lookup the file
		// name; the file id comes from the picked list entry.
		String walletName = Wallet.getWalletNameWithoutExtension(walletFileName);
		final SyncProviderDropbox newWallet = new SyncProviderDropbox();

		newWallet.setUUID(UUID.randomUUID());
		newWallet.setAccessToken(DropboxUtil.getInstance().getToken());
		newWallet.setAccountEmail(DropboxUtil.getInstance().getAccount().getEmail());
		newWallet.setAccountName(DropboxUtil.getInstance().getAccount().getName().getDisplayName());
		newWallet.setWalletName(walletName);
		newWallet.setDriveFileID(walletDriveID);
		newWallet.setEnabled(true);
		newWallet.setLastModified(DropboxUtil.getInstance().getIdAndRev(Wallet.getWalletNameWithExtension(walletName)).second);

		// Downloads to walletName.syncLocal. The file is only renamed to walletName.lockr after
		// metadata comes back, so a failed download never replaces the local wallet file.
		FileMetadata meta = DropboxUtil.getInstance().Download(walletName, "syncLocal");

		AfterAddDropboxAccount(newWallet, meta, walletName, walletDriveID);

		// Dispose runs after AfterAddDropboxAccount has finished, whether or not the import
		// succeeded.
		DropboxUtil.Dispose();
	}


	public void AfterAddDropboxAccount(final SyncProviderDropbox newWallet, final FileMetadata meta, final String walletName,
	                                   final String walletDriveID) {
		if (meta != null) {
			// The provider settings are saved only if the rename succeeds, so a failed rename
			// leaves no provider pointing at a missing file.
			if (ZenlerixApp.getInstance().getDatabasePath(walletName + ".syncLocal").renameTo(
					ZenlerixApp.getInstance().getDatabasePath(walletName + ".lockr"))) {
				newWallet.Save();
				ImportComplete(walletName);
			} else {
				Log.e(TAG, "File rename failed");
				Utils.SnackBar(flipper, R.string.LockrNotImported);
				SetPage(ePageType.ProviderList);
			}
		} else {
			Utils.SnackBar(flipper, R.string.DownloadError);
			SetPage(ePageType.ProviderList);
		}
	}
	// endregion


	private void checkPermission() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
				PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
		} else {
			initUI();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[],
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// initUI runs whether the permission was granted or denied. Without read access, the
		// device-storage option is only disabled if its wallet list comes back empty.
		if (requestCode == STORAGE_PERMISSION) {
			initUI();
		}
	}

	private void initUI() {

		rdoFiles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("ResourceType")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				btnImport.setEnabled(group.getCheckedRadioButtonId() > -1);
			}
		});

		rdoFolders.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("ResourceType")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				btnNext2.setEnabled(group.getCheckedRadioButtonId() > -1);
			}
		});

		rdo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

				rdoIndex = checkedId;
				switch (checkedId) {
					case R.id.rdoGoogleDrive:
						requestChangeBackdrop(R.drawable.bannerdrive, R.string.GoogleDrive);
						break;
					case R.id.rdoDropbox:
						requestChangeBackdrop(R.drawable.bannerdropbox, R.string.Dropbox);
						break;
					case R.id.rdoPasswordSafe:
						requestChangeBackdrop(R.drawable.kpsbanner, R.string.ZenlerixPasswordSafe);
						break;
					case R.id.rdoDeviceStorage:
						requestChangeBackdrop(R.drawable.androidbanner, R.string.DeviceStorage);
						break;
				}
			}
		});

		// The Password Safe option is only made visible when that importer is installed and has at
		// least one wallet. Otherwise a stale selection of it falls back to Dropbox.
		if (!clientKPS.isInstalled() || clientKPS.getWallets().size() <= 0) {
			if (rdoIndex == R.id.rdoPasswordSafe)
				rdoDropbox.setChecked(true);
		} else {
			rdoPasswordSafe.setVisibility(View.VISIBLE);
		}
		rdoDeviceStorage.setEnabled(clientUSB.getWalletList().size() > 0);

		// Defaults to Dropbox when nothing is selected yet. The rdo listener then sets rdoIndex
		// and the backdrop.
		if (rdoIndex == -1)
			rdoDropbox.setChecked(true);
	}

	private void requestChangeBackdrop(int resId, int textId) {

		Drawable currentDrawable = backdrop.getDrawable();
		// With no current image there is nothing to cross-fade from, so the new image is set
		// directly.
		if (currentDrawable == null) {
			backdrop.setImageResource(resId);
		} else {
			Drawable newDrawable = ContextCompat.getDrawable(this, resId);
			backdrop.setImageDrawable(Utils.getTransitionDrawable(currentDrawable, newDrawable));
		}

		toolbarCollapse.setTitle(getString(textId));
	}


	/**
	 * Each index must match the child order inside the flipper layout. SetPage passes it straight
	 * to setDisplayedChild.
	 */
	protected enum ePageType {
		ProviderList(0),
		FileList(1),
		Wait(2),
		FolderList(3);

		private int _index;

		ePageType(int index) {
			_index = index;
		}

		public int getIndex() {
			return _index;
		}
	}


	// region Google Drive
	@SuppressWarnings("unused")
	void GoogleSignedIn(int resultCode, Intent data) {
		SetPage(ePageType.Wait);

		// Any result except RESULT_OK goes back to the provider list and skips AfterDriveAuthorised.
		switch (resultCode) {
			case RESULT_OK:
				GoogleDriveUtil.getInstance().handleAuthoriseSignInIntent(this, resultCode, data);
				break;
			case RESULT_CANCELED:
			default:
				SetPage(ePageType.ProviderList);
				return;
		}
		importHelper.AfterDriveAuthorised(this);
	}

	@SuppressWarnings("unused")
	void DataFileChosen(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			DriveId selectedFileDriveId = data.getParcelableExtra("response_drive_id");
			Log.d(TAG, "Selected file's ID: " + selectedFileDriveId);
			GetFileName(selectedFileDriveId);
		}
	}

	void GetFileName(DriveId driveId) {
		String filename = GoogleDriveUtil.getInstance().getFilename(driveId);
		AfterGetFileName(filename);
	}

	void AfterGetFileName(final String walletFileName) {
		Utils.SnackBar(flipper, String.format(getString(R.string.SharedLockrReady), walletFileName));
		rdoGoogleDrive.setChecked(true);
		// Selects Google Drive and repeats a normal Next click. That clears sharedGoogleWallet
		// before the files are fetched again.
		btnNext.performClick();
	}

	public void AddDriveAccount(final String email, final String walletFileName,
								final String walletDriveID) {
		final SyncProviderGoogleDrive newProvider = new SyncProviderGoogleDrive();

		newProvider.setUUID(UUID.randomUUID());
		newProvider.setAccessToken("");
		newProvider.setAccountEmail(email);
		newProvider.setAccountName("Google Drive");
		newProvider.setWalletName(walletFileName);
		newProvider.setDriveFileID(walletDriveID);
		newProvider.setEnabled(true);

		String saveFile = Wallet.getWalletNameWithExtension(walletFileName);

		boolean success = GoogleDriveUtil.getInstance().downloadWallet(saveFile, newProvider);

		AfterAddDriveAccount(newProvider, success, walletFileName, walletDriveID);

		GoogleDriveUtil.Dispose();
	}


	public void AfterAddDriveAccount(final SyncProviderGoogleDrive newProvider, final boolean success,
									 final String walletFileName, final String walletDriveID) {
		if (success) {

			String saveFile = Wallet.getWalletNameWithExtension(walletFileName);
			// The temporary download name uses the provider's data extension, and a successful
			// rename moves it onto the wallet's own filename.
			String synclocal = walletFileName + "." + newProvider.getDataExtension();

			if (ZenlerixApp.getInstance().getDatabasePath(synclocal).renameTo(ZenlerixApp.getInstance().getDatabasePath(saveFile))) {

				// Any sync settings already stored under this wallet name are removed before the
				// new provider is saved.
				SyncProviderDataHelper.getHelper().DeleteSettings(walletFileName);
				newProvider.Save();

				ImportComplete(walletFileName);
			} else {
				Utils.SnackBar(flipper, R.string.LockrNotImported);
				SetPage(ePageType.ProviderList);
			}
		} else {
			Utils.SnackBar(flipper, "Import Error");
			SetPage(ePageType.ProviderList);
		}
	}
	// endregion
}
