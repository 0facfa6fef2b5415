package uk.co.zenlerix.lockr.app.folders;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SupportFloatingActionsMenu;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.github.clans.fab.FloatingActionButton;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Stack;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenlerix.fingerprint.Api;
import uk.co.zenlerix.fingerprint.AuthenticationDialog;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.AppBarEX;
import uk.co.zenlerix.lockr.app.cards.ActivityCard;
import uk.co.zenlerix.lockr.app.dialogs.AlertDialog;
import uk.co.zenlerix.lockr.app.dialogs.DialogOptions;
import uk.co.zenlerix.lockr.app.dialogs.dialogEditItem;
import uk.co.zenlerix.lockr.app.dialogs.dialogIconChooser;
import uk.co.zenlerix.lockr.app.dialogs.dialogNewItem;
import uk.co.zenlerix.lockr.app.login.dialogWalletInfo;
import uk.co.zenlerix.lockr.app.settings.Activity_Info;
import uk.co.zenlerix.lockr.app.settings.Activity_Prefs;
import uk.co.zenlerix.lockr.app.sync.ActivitySync;
import uk.co.zenlerix.lockr.app.sync.SyncProviderBase;
import uk.co.zenlerix.lockr.common.CutCopyItem;
import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.FadeActionItem;
import uk.co.zenlerix.lockr.common.Keep;
import uk.co.zenlerix.lockr.common.TimeOutActivity;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.billing.BillingHelper;
import uk.co.zenlerix.lockr.common.data.DataProvider.eMode;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.enums.eSettingType;
import uk.co.zenlerix.lockr.common.fingerprint.FingerprintDatabase;
import uk.co.zenlerix.lockr.comms.sync.SyncUtils;
import uk.co.zenlerix.utils.ZenlerixActionMode;
import uk.co.zenlerix.utils.ZenlerixCoordinatorLayout;

	@SuppressLint("Registered")
	@EActivity(R.layout.activity_folders)
	public class ActivityFolders extends TimeOutActivity implements SyncStatusObserver, Api.Callback, dialogEditItem.Callbacks, dialogIconChooser.Callbacks, dialogNewItem.Callbacks, fragFolderList.Callbacks, dialogWalletInfo.Callbacks {
		@ViewById ZenlerixCoordinatorLayout root;
		@ViewById AppBarEX appbar;
		@ViewById Toolbar toolbar;
		@ViewById NavigationView nav;
		@ViewById DrawerLayout slidingDrawer;
		@ViewById CollapsingToolbarLayout toolbarCollapse;
		@ViewById ImageView backdrop;
		@ViewById SupportFloatingActionsMenu fab;
		@ViewById FloatingActionButton fabCard, fabFolder, fabSection, fabGroup, fabPaste;

		@Extra String walletName;
		@Extra UUID folderID;
		@Extra UUID IceUser;
		@Extra boolean Search;
		@InstanceState Keep keep;

		boolean hasAnimated = false;
		boolean autoSearch = ZenlerixApp.prefs.StartupFolder().get().equals("2");

		boolean BackOnce = false;
		private Object statusHandle = null;
		private FadeActionItem sync = null;
		private static final String TAG = "ActivityFolders";

		private ActionBarDrawerToggle toggle;

		@Override
		public void onAuthenticated(String password) {
			View v = findViewById(R.id.root);
			if (v != null)
				Utils.SnackBar(v, R.string.FingerprintEnabled);
			nav.getMenu().findItem(R.id.mnuUseFingerprint).setVisible(false);
			FingerprintDatabase.enroll(this, walletName);
		}

		@Override
		public void onError(String error) {
			View v = findViewById(R.id.root);
			if (v != null)
				Utils.SnackBar(v, error);
		}

		@Override
		public void onAuthenticationFailed() {

		}

		@Override
		public void onKeyInvalidated() {

		}

		@Override
		public void PasswordChanged(boolean success) {
			checkFingerprintButton();
		}

		@Override
		public void setLockDrawers(boolean locked) {
			slidingDrawer.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		@Override
		public void selectNavigationMenuItem(int resId) {
			nav.setCheckedItem(resId);
		}

		@Override
		public void UseTemplate(final CutCopyItem itm) {
			getSupportFragmentManager().popBackStackImmediate();
			slidingDrawer.postDelayed(new Runnable() {
				@Override
				public void run() {
					fragFolderList fr = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
					keep.setCutCopy(itm);
					fr.CompletePaste();
				}
			}, 500);
		}

		@Override
		public SupportFloatingActionsMenu getFab() {
			return fab;
		}

		@Override
		public FloatingActionButton getFabCard() {
			return fabCard;
		}

		@Override
		public FloatingActionButton getFabFolder() {
			return fabFolder;
		}

		@Override
		public FloatingActionButton getFabSection() {
			return fabSection;
		}

		@Override
		public FloatingActionButton getFabGroup() {
			return fabGroup;
		}

		@Override
		public AppBarEX getAppbar() {
			return appbar;
		}

		@Override
		public void SetSearchMode(boolean enabled) {
			backdrop.setImageDrawable(Utils.getTransitionDrawable(backdrop.getDrawable(), ContextCompat.getDrawable(this, enabled ? R.drawable.header_search : R.drawable.header_folder)));
		}

		@Override
		public boolean getAutoSearch() {
			return autoSearch;
		}

		@Override
		public void setAutoSearch(boolean autoSearch) {
			this.autoSearch = autoSearch;
		}

		@Click
		void fabSection() {
			((fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame)).BeginCreateItem(eFieldType.SECTION);
		}

		@Click
		void fabGroup() {
			((fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame)).BeginCreateItem(eFieldType.GROUP);
		}

		@Click
		void fabFolder() {
			((fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame)).BeginCreateItem(eFieldType.FOLDER);
		}

		@Click
		void fabCard() {
			((fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame)).BeginCreateItem(eFieldType.CARD);
		}

		@Override
		public void StartCutCopy(final fragFolderList sender, final CutCopyItem item) {
			keep.setCutCopy(item);
			keep.setActionMode(new ZenlerixActionMode(this, R.id.cab_stub).start(new ZenlerixActionMode.Callback() {
				@Override
				public boolean onCabCreated(ZenlerixActionMode zenlerixActionMode, Menu menu) {
					zenlerixActionMode.setTitle(String.format(ActivityFolders.this.getString(R.string.PasteItem), keep.getCutCopy().getItem().getName()));
					fabPaste.show(true);
					toolbar.setVisibility(View.GONE);
					slidingDrawer.closeDrawers();
					setLockDrawers(true);
					appbar.ActionMode2Open = true;
					sender.CancelActionMode();
					return true;
				}

				@Override
				public void onCabPrepared(ZenlerixActionMode zenlerixActionMode, Menu menu) {

				}

				@Override
				public boolean onCabFinished(ZenlerixActionMode zenlerixActionMode) {
					setLockDrawers(false);
					fabPaste.hide(true);
					fragFolderList frag = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
					if (frag != null)
						frag.CancelPaste();
					keep.setActionMode(null);
					appbar.ActionMode2Open = false;
					FolderListAdapter.ExpandEnabled = true;
					return true;
				}

				@Override
				public boolean onCabItemClicked(ZenlerixActionMode zenlerixActionMode, MenuItem menuItem) {
					return false;
				}
			}));
			sender.CancelActionMode();
		}

		@Override
		public void UpdateItem(SafeItem item) {
			fragFolderList frag = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
			frag.getAdapter().UpdateText(item.getId(), item.getName(), item.getValue());
		}

		@Override
		public void AddItem(SafeItem item, SafeItem parent) {
			fragFolderList frag = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
			frag.AddItem(item, parent);

			if (item.getType() == eFieldType.CARD && item.getImageId().equals(eIcon.DefaultIcon.getUid())) {
				getSupportFragmentManager().executePendingTransactions();
				dialogIconChooser.show(this, item, null);
			}
		}

		@Override
		public void IconChosen(UUID oldIconId, UUID newIconId) {
			fragFolderList frag = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
			frag.getAdapter().UpdateIcon(oldIconId, newIconId);
			if (keep.getSelectedItem() != null)
				keep.getSelectedItem().setImageId(newIconId);
		}

		@Override
		public void StackFolder(SafeItem item, View shared, eMode eMode) {
			if (item.getType() == eFieldType.FOLDER)
				StackFolder(item.getId(), item.getName(), eMode);
			else {
				ActivityOptionsCompat anim = null;
				if (shared != null) {
					if (!ZenlerixApp.prefs.AutoCollapseHeaders().get()) {
						Pair<View, String> pair = Pair.create(shared, "backdrop");
						ViewCompat.setTransitionName(shared, "backdrop");
						anim = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pair);
						FolderListAdapter.setTransitionView(shared);
						FolderListAdapter.setTransitionItem(item.getId());
					} else {
						ViewCompat.setTransitionName(shared, null);
					}
				}

				ActivityCard.Launch(this, anim != null ? anim.toBundle() : null, walletName, item, eMode, IceUser != null);
			}
		}

		@Override
		public void SetSubTitle(String title) {
			ActionBar ab = getSupportActionBar();
			if (ab != null)
				ab.setSubtitle(title);

			toolbarCollapse.setTitle(title);
			if (!appbar.ActionMode2Open)
				toolbar.setVisibility(View.VISIBLE);
		}

		private void changeBackdrop(eMode mode) {
			switch (mode) {
				case Normal:
					backdrop.setImageDrawable(Utils.getTransitionDrawable(backdrop.getDrawable(), ContextCompat.getDrawable(this, R.drawable.header_folder)));
					break;
				case Favourite:
					backdrop.setImageDrawable(Utils.getTransitionDrawable(backdrop.getDrawable(), ContextCompat.getDrawable(this, R.drawable.header_favourites)));
					break;
				case Ice:
					backdrop.setImageDrawable(Utils.getTransitionDrawable(backdrop.getDrawable(), ContextCompat.getDrawable(this, R.drawable.header_ice)));
					break;
				case Templates:
					backdrop.setImageDrawable(Utils.getTransitionDrawable(backdrop.getDrawable(), ContextCompat.getDrawable(this, R.drawable.header_templates)));
					break;
				case Trash:
					backdrop.setImageDrawable(Utils.getTransitionDrawable(backdrop.getDrawable(), ContextCompat.getDrawable(this, R.drawable.header_trash)));
					break;
			}
		}

		private void StackFolderNoAnim(UUID folderID, String folderName) {
			fragFolderList fr = fragFolderList_.builder().IceUser(IceUser).folderID(folderID).folderName(folderName).walletName(walletName).mode(eMode.Normal).build();
			getSupportFragmentManager().beginTransaction().setCustomAnimations(0, 0, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.centerFrame, fr, folderID.toString()).addToBackStack(folderID.toString()).commit();
			changeBackdrop(eMode.Normal);
		}

		private void StackFolder(UUID folderID, String folderName, eMode mode) {
			fragFolderList fr = fragFolderList_.builder().IceUser(IceUser).folderID(folderID).folderName(folderName).walletName(walletName).mode(mode).build();
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.centerFrame, fr, folderID.toString()).addToBackStack(folderID.toString()).commit();
			changeBackdrop(mode);
			ZenlerixApp.devicePrefs.TopmostFolder().put(folderID.toString());
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				getWindow().setStatusBarColor(Color.TRANSPARENT);
		}

		@Override
		protected void onPause() {
			super.onPause();
			ContentResolver.removeStatusChangeListener(statusHandle);
		}

		@Override
		protected void onResume() {
			super.onResume();
			statusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);
		}

		@AfterViews
		void CallAfterViews() {
			/* Set Title */
			toolbar.setTitle(walletName);
			setSupportActionBar(toolbar);
			toolbarCollapse.setTitle(walletName);

			/* Check trial */
			if (!ZenlerixApp.billingHelper.isLicensePurchased() && BillingHelper.isTrialExpired()) {
				DateFormat df = DateFormat.getDateInstance();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(ZenlerixApp.prefs.Exp().get());
				Utils.Logout(this, String.format(getString(R.string.TrialExpired), df.format(c.getTime())));
				ZenlerixApp.prefs.prefLastTrialShown().put((long) 0);
				return;
			}

			if (Wallet.Current() == null) {
				Utils.Logout(this, 0);
				return;
			}

			setupDrawer();
			populateNavigation();

			fabPaste.hide(false);
			fab.hideMenuButton(false);

			if (ZenlerixApp.prefs.AutoCollapseHeaders().get()) {
				backdrop.setVisibility(View.GONE);
				appbar.setExpanded(false, false);
				backdrop.postDelayed(new Runnable() {
					@Override
					public void run() {
						backdrop.setVisibility(View.VISIBLE);
					}
				}, 1000);
				initLayout();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !hasAnimated) {
				hasAnimated = true;
				backdrop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						backdrop.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						initLayout();

						backdrop.postDelayed(new Runnable() {
							@Override
							public void run() {
								Utils.CircularReveal(backdrop, 350, new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animation) {

									}

									@Override
									public void onAnimationEnd(Animator animation) {

									}

									@Override
									public void onAnimationCancel(Animator animation) {

									}

									@Override
									public void onAnimationRepeat(Animator animation) {

									}
								});
							}
						}, 10);
					}
				});
			} else {
				backdrop.setVisibility(View.VISIBLE);
				initLayout();
			}
		}

		private void PostFullStack() {
			try {
				Stack<Pair<String, String>> stk = new Stack<>();
				String lastfolderID = ZenlerixApp.devicePrefs.TopmostFolder().get();
				SafeItem lastFolder = SafeItem.get(UUID.fromString(lastfolderID));
				if (lastFolder == null)
					StackFolderNoAnim(UidHelper.getRoot, "");
				else {
					String lastFolderName = lastFolder.getName();
					Pair<String, String> parentPair = new Pair<>(lastfolderID, lastFolderName);
					while (!parentPair.first.equals(UidHelper.getRoot.toString())) {
						stk.push(parentPair);
						parentPair = SafeItem.getParentFolder(parentPair.first);
						if (parentPair == null) {
							StackFolderNoAnim(UidHelper.getRoot, "");
							return;
						}
					}

					StackFolderNoAnim(UidHelper.getRoot, "");
					while (!stk.empty()) {
						parentPair = stk.pop();
						StackFolderNoAnim(UUID.fromString(parentPair.first), parentPair.second);
					}
				}

				//Restore any card they might have had open
				String lastcardID = ZenlerixApp.devicePrefs.LastCardViewed().get();
				// A card deleted since is not reopened, and the restored folders stay.
				SafeItem lastCard = lastcardID.equals("") ? null : SafeItem.get(UUID.fromString(lastcardID));
				if (lastCard != null)
					StackFolder(lastCard, null, eMode.Card);
			} catch (Exception ex) {
				ex.printStackTrace();
				StackFolderNoAnim(UidHelper.getRoot, "");
			}
		}

		private void initLayout() {
			fragFolderList frag = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
			if (frag == null) {
				if (IceUser != null)
					StackFolder(UidHelper.getIceRoot, null, eMode.Ice);
				else if (folderID.equals(UidHelper.getFavouriteRoot))
					StackFolder(folderID, null, eMode.Favourite);
				else if (ZenlerixApp.prefs.StartupFolder().get().equals("3")) //Restore stack
					PostFullStack();
				else
					StackFolder(folderID, null, eMode.Normal);
			} else if (keep.getCutCopy() != null)
				StartCutCopy(frag, keep.getCutCopy());
		}

		private boolean fragmentBackChecks() {
			fragFolderList frag = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
			if ((frag != null) && fab.isOpened()) {
				fab.close(true);
				return true;
			}

			return frag != null && frag.CancelSearch();
		}

		@Override
		public void onBackPressed() {
			if (slidingDrawer.isDrawerOpen(GravityCompat.START) || slidingDrawer.isDrawerOpen(GravityCompat.END)) {
				slidingDrawer.closeDrawers();
				return;
			}

			if (fragmentBackChecks())
				return;

			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				super.onBackPressed();
				fragFolderList fr = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
				ZenlerixApp.devicePrefs.TopmostFolder().put(fr.folderID.toString());
				changeBackdrop(fr.mode);
			} else {
				if (BackOnce)
					Utils.Logout(this, 0);
				else {
					BackOnce = true;
					Snackbar sb = Utils.getSnackBar(toolbar, R.string.PressBackAgain);
					sb.addCallback(new Snackbar.Callback() {
						@Override
						public void onDismissed(Snackbar snackbar, int event) {
							super.onDismissed(snackbar, event);
							BackOnce = false;
						}
					});
					sb.show();
				}
			}
		}

		private void LogOut() {
			DialogOptions options = new DialogOptions(this);
			options.setTitle(R.string.LogOut);
			options.setBody(R.string.ConfirmLogOut);
			options.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
			options.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Utils.Logout(ActivityFolders.this, 0);
				}
			});
			AlertDialog.showDialog(ActivityFolders.this, options, "dialog_log_put");
		}

		public static void Launch(Activity activity, String wallet, UUID folderID, UUID IceUser) {
			Intent in = new Intent(activity, ActivityFolders_.class);
			in.putExtra("walletName", wallet);
			in.putExtra("folderID", folderID);
			in.putExtra("IceUser", IceUser);
			in.putExtra("Search", ZenlerixApp.prefs.StartupFolder().get().equals("2"));
			activity.startActivityForResult(in, 8192);
		}

		@OnActivityResult(SyncUtils.SYNC_NOW_REQUEST)
		void SyncComplete(int resultCode) {
			if (resultCode == RESULT_OK) {
				try {
					fragFolderList fr = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
					fr.getAdapter().getProvider().Reload();
					fr.getAdapter().notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void DataSynced(Events.DataSynced args) {
			try {
				if ((Wallet.Current() != null) && Wallet.Current().getName().equals(args.getWalletName())) {
					fragFolderList fr = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
					fr.getAdapter().getProvider().Reload();
					fr.getAdapter().notifyDataSetChanged();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@OnActivityResult(ActivityCard.CARD_CLOSED)
		void CardClosed(int resultCode, Intent data) {
			if ((resultCode == Activity.RESULT_OK) && (data != null) && (data.getExtras() != null)) {
				boolean isDeleted = data.getExtras().getBoolean("DELETED");
				UUID cardID = (UUID) data.getExtras().getSerializable("CARDID");

				fragFolderList frag = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
				SafeItem itm = SafeItem.get(cardID);
				if (itm != null) {
					if (isDeleted)
						frag.RemoveChildItem(itm);
					else {
						frag.getAdapter().UpdateIcon(itm.getId(), itm.getImageId());
						frag.getAdapter().UpdateText(itm.getId(), itm.getName(), itm.getValue());
					}
				}
			}
		}

		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			if (toggle != null) {
				toggle.syncState();
			}
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if (toggle != null) {
				toggle.onConfigurationChanged(newConfig);
			}
		}

		private class MyToggle extends ActionBarDrawerToggle {
			public MyToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
				super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		}

		private void setupDrawer() {
			if (IceUser != null) {
				slidingDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				return;
			}

			slidingDrawer.setDrawerShadow(R.drawable.shadowright, GravityCompat.START);
			slidingDrawer.setDrawerShadow(R.drawable.shadow, GravityCompat.END);
			toggle = new MyToggle(this, slidingDrawer, toolbar, R.string.drawer_open, R.string.drawer_close);

			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
			}

			slidingDrawer.post(new Runnable() {
				@Override
				public void run() {
					toggle.syncState();
				}
			});

			slidingDrawer.addDrawerListener(toggle);
		}

		private void populateNavigation() { // nav is the NavigationView
			nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
				@Override
				public boolean onNavigationItemSelected(MenuItem menuItem) {
					switch (menuItem.getItemId()) {
						case R.id.mnuAbout:
							slidingDrawer.closeDrawers();
							slidingDrawer.postDelayed(new Runnable() {
								@Override
								public void run() {
									ZenlerixApp.getInstance().TrackEvent("Folder Menu", "About");
									Activity_Info.Launch(ActivityFolders.this);
								}
							}, 300);
							break;
						case R.id.mnuAppSettings:
							slidingDrawer.closeDrawers();
							slidingDrawer.postDelayed(new Runnable() {
								@Override
								public void run() {
									ZenlerixApp.getInstance().TrackEvent("Folder Menu", "Settings");
									Activity_Prefs.Launch(ActivityFolders.this);
								}
							}, 300);
							break;
						case R.id.mnuEntireLockr:
							slidingDrawer.closeDrawers();
							slidingDrawer.postDelayed(new Runnable() {
								@Override
								public void run() {
									StackFolder(UidHelper.getRoot, getString(R.string.EntireLockr), eMode.Normal);
									ZenlerixApp.getInstance().TrackEvent("Folder Menu", "Entire Lockr");
								}
							}, 300);
							break;
						case R.id.mnuFavourites:
							slidingDrawer.closeDrawers();
							slidingDrawer.postDelayed(new Runnable() {
								@Override
								public void run() {
									StackFolder(UidHelper.getFavouriteRoot, ActivityFolders.this.getString(R.string.Favourites), eMode.Favourite);
									ZenlerixApp.getInstance().TrackEvent("Folder Menu", "Favourites");
								}
							}, 300);
							break;
						case R.id.mnuIce:
							slidingDrawer.closeDrawers();
							slidingDrawer.postDelayed(new Runnable() {
								@Override
								public void run() {
									StackFolder(UidHelper.getIceRoot, ActivityFolders.this.getString(R.string.Ice), eMode.Ice);
									ZenlerixApp.getInstance().TrackEvent("Folder Menu", "Ice");
								}
							}, 300);
							break;
						case R.id.mnuTemplates:
							slidingDrawer.closeDrawers();
							slidingDrawer.postDelayed(new Runnable() {
								@Override
								public void run() {
									StackFolder(UidHelper.getTemplateRoot, ActivityFolders.this.getString(R.string.Templates), eMode.Templates);
									ZenlerixApp.getInstance().TrackEvent("Folder Menu", "Templates");
								}
							}, 300);
							break;
						case R.id.mnuTrash:
							slidingDrawer.closeDrawers();
							slidingDrawer.postDelayed(new Runnable() {
								@Override
								public void run() {
									StackFolder(UidHelper.getTrashRoot, ActivityFolders.this.getString(R.string.Trash), eMode.Trash);
									ZenlerixApp.getInstance().TrackEvent("Folder Menu", "Trash");
								}
							}, 300);
							break;
						case R.id.mnuSync:
							slidingDrawer.closeDrawers();
							slidingDrawer.postDelayed(new Runnable() {
								@Override
								public void run() {
									ZenlerixApp.getInstance().TrackEvent("Folder Menu", "Sync");
									ActivitySync.Launch(ActivityFolders.this);
								}
							}, 300);
							break;
						case R.id.mnuLogOut:
							ZenlerixApp.getInstance().TrackEvent("Folder Menu", "Log Out");
							LogOut();
							break;
						case R.id.mnuUseFingerprint:
							slidingDrawer.closeDrawers();
							slidingDrawer.postDelayed(new Runnable() {
								@Override
								public void run() {
									ZenlerixApp.getInstance().TrackEvent("Folder Menu", "Use Fingerprint");
									enrollFingerPrint();
								}
							}, 300);
							break;

						case R.id.mnuChangePassword:
							slidingDrawer.closeDrawers();
							slidingDrawer.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										if (SyncProviderBase.GetEnabledCloudItems(Wallet.Current().getName()).size() > 1) {
											DialogOptions options = new DialogOptions(ActivityFolders.this);
											options.setTitle(R.string.Warning);
											options.setBody(R.string.PasswordChangeWarning);
											options.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {
													dialogInterface.dismiss();
												}
											});
											options.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {
													dialogInterface.dismiss();
													slidingDrawer.postDelayed(new Runnable() {
														@Override
														public void run() {
															ZenlerixApp.getInstance().TrackEvent("Folder Menu", "Change Password Multi");
															dialogWalletInfo.show(ActivityFolders.this, true);
														}
													}, 300);
												}
											});
											AlertDialog.showDialog(ActivityFolders.this, options, "dialog_multi_providers");
										} else {
											ZenlerixApp.getInstance().TrackEvent("Folder Menu", "Change Password");
											dialogWalletInfo.show(ActivityFolders.this, true);
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}, 300);
							break;
						case R.id.mnuWindows:
							slidingDrawer.closeDrawers();
							slidingDrawer.postDelayed(new Runnable() {
								@Override
								public void run() {
									ZenlerixApp.getInstance().TrackEvent("Folder Menu", "WindowsApp");
									Utils.OpenBrowser(ActivityFolders.this, "http://www.vendor.example/software/windows-app/");
									ZenlerixApp.devicePrefs.WindowsPressed().put(true);
								}
							}, 300);
							break;
					}
					return true;
				}
			});

			nav.inflateHeaderView(R.layout.drawer_header);
			nav.getMenu().clear();
			getMenuInflater().inflate(R.menu.main_navigation, nav.getMenu());

			sync = (FadeActionItem) nav.getMenu().findItem(R.id.mnuSync).getActionView();
			if (SyncProviderBase.GetItems(walletName).size() > 0) {
				sync.setVisibility(View.VISIBLE);

				sync.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isSyncing())
							SyncUtils.TriggerRefresh();
					}
				});

				onStatusChanged(0);
			} else
				sync.setVisibility(View.GONE);

			checkFingerprintButton();
			nav.getMenu().findItem(R.id.mnuWindows).setVisible(!ZenlerixApp.devicePrefs.WindowsPressed().get());

			try {
				if (Wallet.Current().GetSetting(eSettingType.FirstRun, "0").equals("0")) {
					Wallet.Current().PutSetting(eSettingType.FirstRun, "1");
					slidingDrawer.postDelayed(new Runnable() {
						@Override
						public void run() {
							slidingDrawer.openDrawer(findViewById(R.id.leftFrame));
						}
					}, 800);
				}
			} catch (Exception ignored) {
			}
		}

		private void checkFingerprintButton() {
			boolean present = false;
			if (Build.VERSION.SDK_INT >= 23)
				try {
					Api auth = Api.getApi(this, walletName);
					present = auth.isFingerprintHardwareDetected() && auth.hasEnrolledFingerprints() && !FingerprintDatabase.isEnrolled(walletName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			nav.getMenu().findItem(R.id.mnuUseFingerprint).setVisible(present);
		}

		private boolean isSyncing() {
			AccountManager am = AccountManager.get(this);
			for (Account acc : am.getAccountsByType("uk.co.zenlerix.lockr.account")) {
				return ContentResolver.isSyncActive(acc, "uk.co.zenlerix.lockr");
			}

			return false;
		}

		@Override
		public void onStatusChanged(int which) {
			AccountManager am = AccountManager.get(this);
			for (Account acc : am.getAccountsByType("uk.co.zenlerix.lockr.account")) {
				boolean active = ContentResolver.isSyncActive(acc, "uk.co.zenlerix.lockr");
				updateRefresh(active);
				ActivityFolders.this.setResult(RESULT_OK);
				return;
			}
		}

		void updateRefresh(boolean refreshing) {
			if (sync == null)
				return;

			if (refreshing)
				sync.Spin(true);
			else
				sync.Spin(false);
		}

		@TargetApi(23)
		private void enrollFingerPrint() {
			AuthenticationDialog.showDialog(this, walletName, null);
		}

		@Click
		void fabPaste() {
			if (keep.getCutCopy() != null) {
				fragFolderList frag = (fragFolderList) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
				if (frag != null)
					frag.CompletePaste();
			}
		}

		@Override
		public void RefreshWallets(String newlyAdded) {
		}
	}
