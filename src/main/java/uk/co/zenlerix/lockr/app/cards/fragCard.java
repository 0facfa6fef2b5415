package uk.co.zenlerix.lockr.app.cards;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.SupportFloatingActionsButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.AppBarEX;
import uk.co.zenlerix.lockr.app.RecyclerViewEX;
import uk.co.zenlerix.lockr.app.alarms.AlarmHelper;
import uk.co.zenlerix.lockr.app.dialogs.AlertDialog;
import uk.co.zenlerix.lockr.app.dialogs.DialogOptions;
import uk.co.zenlerix.lockr.app.dialogs.dialogEditField;
import uk.co.zenlerix.lockr.app.dialogs.dialogEditItem;
import uk.co.zenlerix.lockr.app.dialogs.dialogIconChooser;
import uk.co.zenlerix.lockr.app.dialogs.dialogNewTemplate;
import uk.co.zenlerix.lockr.app.dialogs.dialogPasswordGenerator;
import uk.co.zenlerix.lockr.common.ActivityFunctions;
import uk.co.zenlerix.lockr.common.ActivityFunctions_;
import uk.co.zenlerix.lockr.common.DividerItemDecoration;
import uk.co.zenlerix.lockr.common.HidingScrollListener;
import uk.co.zenlerix.lockr.common.Imaging;
import uk.co.zenlerix.lockr.common.Keep;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Bucket;
import uk.co.zenlerix.lockr.common.data.DataProvider;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;

public class fragCard extends Fragment {

	// Consts
	public static final String TAG = "fragCard";
	
	private RecyclerViewSwipeManager _swipeManager;
	private RecyclerViewTouchActionGuardManager _touchActionGuardManager;
	private RecyclerViewDragDropManager _dragDropManager;

	private RecyclerView.Adapter _wrappedAdapter;
	private FieldAdapter _adapter;

	// Shake Sensor
	SensorManager sensor;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	private int shakeSensitivity;
	private Long LastShake;

	// Host callbacks
	private Callbacks callBacks;

	// Notifications
	NotificationManager notif;

	UUID cardID;
	DataProvider.eMode mode;
	String walletName;
	Boolean Ice;
	String cardName;
	
	// views
	RecyclerViewEX list;
	AdView ad;

	MenuItem mnuWear;
	MenuItem mnuCreateTemplate;
	MenuItem mnuSort;
	
	Parcelable listState;

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	/**
	 * Setup that needs the views to exist. It logs out when no wallet is open, and closes the
	 * activity when the card id no longer resolves to an item.
	 */
	public void CallAfterViews() {
		if(Wallet.Current() == null) {
			Utils.Logout(getActivity(), 0);
			return;
		}
		
		SafeItem item = SafeItem.get(cardID);
		if(item == null) {
			getActivity().finish();
			return;
		}

		// Load the Ad
		Utils.SetupAd(ad);
		
		if (getView() != null) {
			list.setEmptyView(getView().findViewById(R.id.empty));
			list.setEmptyViewText(getString(R.string.EmptyCard));
		}
		
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		callBacks.getToolbar().setTitle(cardName);
		callBacks.getBackdrop().setImageDrawable(item.getDrawable());
			
		// touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
		_touchActionGuardManager = new RecyclerViewTouchActionGuardManager();
		_touchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
		_touchActionGuardManager.setEnabled(true);

		// drag & drop manager
		_dragDropManager = new RecyclerViewDragDropManager();

		try	{
			_dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ActivityCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		_dragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
			@Override
			public void onItemDragStarted(int position) {
				callBacks.getFab().hide(true);
			}
			@Override
			public void onItemDragPositionChanged(int fromPosition, int toPosition) {

			}
			@Override
			public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

			}
			@Override
			public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
				callBacks.getFab().show(true);
			}
		});

		// swipe manager
		_swipeManager = new RecyclerViewSwipeManager();

		// Create our adapter
		_adapter = new FieldAdapter(activity, cardID, Ice);
		// Without groups, setup stops here. The managers are already created, but no adapter is
		// set and the list is not attached to them.
		if(_adapter.getProvider().getData().getGroups() == null)
			return;


		// wrap for dragging
		_wrappedAdapter = _adapter;

		// The wrap order is drag, then swipe, and the outermost wrapper is what the list gets.
		// onDestroyView releases that outer chain through g.a.
		_wrappedAdapter = _dragDropManager.createWrappedAdapter(_wrappedAdapter); // wrap for dragging
		_wrappedAdapter = _swipeManager.createWrappedAdapter(_wrappedAdapter); // wrap for swiping

		list.setHasFixedSize(true);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		list.setAdapter(_wrappedAdapter);  // requires *wrapped* adapter
		list.addOnScrollListener(new HidingScrollListener() {
			@Override
			public void onHide() {
				callBacks.getFab().hide(true);
			}

			@Override
			public void onShow() {
				if(!actionModeEnabled)
					callBacks.getFab().show(true);
			}
		});

		final SwipeDismissItemAnimator animator = new SwipeDismissItemAnimator();
		animator.setSupportsChangeAnimations(false);
		list.setItemAnimator(animator);

		// additional decorations
		if (Build.VERSION.SDK_INT < 21) {
			list.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator((NinePatchDrawable) ActivityCompat.getDrawable(getContext(), R.drawable.material_shadow_z1)));
		}

		list.addItemDecoration(new DividerItemDecoration(getActivity()));

		// NOTE:
		// The initialization order is very important! This order determines the priority of touch event handling.
		//
		// priority: TouchActionGuard > Swipe > DragAndDrop
		_touchActionGuardManager.attachRecyclerView(list);
		_swipeManager.attachRecyclerView(list);
		_dragDropManager.attachRecyclerView(list);

		_adapter.setEventListener(listEvents);

		// Broadcast our number of wearable devices
		BroadcastNodes();
	}
	
	public void BroadcastNodes() {
		// Count the connected Android Wear devices and raise an event with the result
		Wearable.getNodeClient(ZenlerixApp.getInstance()).getConnectedNodes().addOnSuccessListener(new OnSuccessListener<List<Node>>() {
			@Override
			public void onSuccess(List<Node> nodes) {
				WearableNodeEvent.Raise(nodes.size());
			}
		});
	}

	/**
	 * The list state is saved here and restored in onResume, so the scroll position survives
	 * leaving and returning. The event bus is unregistered before pausing so no WearableNodeEvent
	 * reaches a paused fragment.
	 */
	@Override
	public void onPause() {
		EventBus.getDefault().unregister(this);

		if(ad != null)
			ad.pause();

		PauseShakeSensor();

		listState = list.getLayoutManager().onSaveInstanceState();

		// Called on every pause so a drag still in progress is not left running while the fragment
		// is off screen.
		_dragDropManager.cancelDrag();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		EventBus.getDefault().register(this);

		if (ad != null)
			ad.resume();

		list.setNestedScrollingEnabled(!ZenlerixApp.prefs.AutoCollapseHeaders().get());

		ResumeShakeSensor();

		// listState is null on the first resume; it only gets a value after onPause has run.
		list.getLayoutManager().onRestoreInstanceState(listState);

		// Redraw the ActionMode on returning to the app
		if(actionModeEnabled) {
			callBacks.getFab().hide(false);
			list.getViewTreeObserver().addOnGlobalLayoutListener(afterLayout);
		} else {
			if(!Ice)
				callBacks.getFab().postDelayed(new Runnable() { @Override public void run() { callBacks.getFab().show(true); } }, 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(ad != null)
			ad.destroy();
	}

	/**
	 * Teardown runs in reverse of setup: managers first, then the list, then the wrapper chain.
	 * Each is set to null so nothing points at the old view after it is destroyed.
	 */
	@Override
	public void onDestroyView() {
		if (_dragDropManager != null) {
			_dragDropManager.release();
			_dragDropManager = null;
		}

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

		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialiseShakeSensor();
	}
	
	/**
	 * id selects the kind of update. -1 means the card title changed, -2 means a field was
	 * inserted (the value AddField passes to dialogEditField), and any other value replaces an
	 * existing field.
	 */
	public void UpdateItem(SafeItem item, int id) {
		if (id == -1) { // Title

			callBacks.getToolbar().setTitle(item.getName());
			item.Save();

		} else if (id == -2) { // Insert


			int position = _adapter.getProvider().getData().AddField(item);
			list.scrollToPosition(position);
			_adapter.notifyItemInserted(position);

		} else { // Value


			_adapter.Replace(item);
		}
	}

	public void UpdateIcon(SafeItem item) {
		Drawable from = callBacks.getBackdrop().getDrawable();
		Drawable to = item.getDrawable();

		callBacks.getBackdrop().setImageDrawable(Utils.getTransitionDrawable(from, to));
	}

	/**
	 * Each field type gets its starting value and display style. Date and alarm types start at the
	 * current time in milliseconds, a switch starts at "0", and a thumbnail starts at the root
	 * uid.
	 */
	public void AddField(eFieldType type) {
		String value = "";
		int Style;

		switch (type) {
		case TEXT:
			Style = ZenlerixApp.prefs.prefText().get();
			value = "";
			break;

		case GENERAL_NUMBER:
			Style = ZenlerixApp.prefs.prefGeneralNumber().get();
			value = "";
			break;

		case PHONE_NUMBER:
			Style = ZenlerixApp.prefs.prefPhoneNumber().get();
			value = "";
			break;

		case EMAIL_ADDRESS:
			Style = ZenlerixApp.prefs.prefEmailAddress().get();
			value = "";
			break;

		case ALARM:
			Style = ZenlerixApp.prefs.prefAlarm().get();
			value = String.valueOf(Calendar.getInstance().getTimeInMillis());
			break;

		case FULL_DATE:
			Style = ZenlerixApp.prefs.prefFullDate().get();
			value = String.valueOf(Calendar.getInstance().getTimeInMillis());
			break;

		case MONTH_YEAR:
			Style = ZenlerixApp.prefs.prefMonthYear().get();
			value = String.valueOf(Calendar.getInstance().getTimeInMillis());
			break;

		case WEB_SITE:
			Style = ZenlerixApp.prefs.prefWebSite().get();
			value = "";
			break;

		case SWITCH:
			Style = 0;
			value = "0";
			break;

		case THUMBNAIL:
			Style = 0;
			value = UidHelper.getRoot.toString();
			break;

		default:
			Style = ZenlerixApp.prefs.prefText().get();
			value = "";
			break;
		}

		SafeItem card = SafeItem.get(cardID);
		if (card == null)
			return;

		SafeItem newItem = card.AddChild(UidHelper.getRoot, "", value, type);
		newItem.setViewType((byte) Style);
		// The new field is saved with trashed set to 1 before dialogEditField is shown for it.
		newItem.setTrashed(1);
		newItem.Save();

		Answers.getInstance().logCustom(new CustomEvent("New Field").putCustomAttribute("Type", type.toString()));

		// Show editfield dialog immediately to fill with content
		dialogEditField.show(getActivity(), newItem.getId(), -2);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (!(context instanceof Callbacks))
			throw new IllegalStateException("Activity must implement fragment's callbacks.");

		callBacks = (Callbacks) context;
	}

	public static class WearableNodeEvent {
		private int _nodeCount = 0;

		public WearableNodeEvent(int nodeCount) {
			_nodeCount = nodeCount;
		}

		public int getNodeCount() {
			return _nodeCount;
		}

		public static void Raise(int nodeCount) {
			EventBus.getDefault().postSticky(new WearableNodeEvent(nodeCount));
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
		try {
			if (Ice) {
				menu.clear();


			} else {
				// This reads the sticky event, so the last count posted by BroadcastNodes is
				// available even if it arrived before the menu was built. The count is 0 until one
				// has been posted.
				WearableNodeEvent nodeEvent = EventBus.getDefault().getStickyEvent(WearableNodeEvent.class);

				int count;
				if (nodeEvent != null) {
					count = nodeEvent.getNodeCount();
				} else {
					count = 0;
				}

				// The wear item shows only outside template mode and only when at least one node
				// is connected.
				mnuWear.setVisible(mode != DataProvider.eMode.Templates && count > 0);
				mnuCreateTemplate.setVisible(mode != DataProvider.eMode.Templates);
				mnuSort.setVisible(!Wallet.Current().getPrefs().AutoSortCardContents);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sticky subscriber on the main thread: it also gets the last count posted before
	 * registration, and it rebuilds the menu so the wear item follows the count.
	 */
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void WearNodes(WearableNodeEvent event) {
		Activity activity = getActivity();
		if (activity == null)
			return;

		activity.invalidateOptionsMenu();
	}

	// Data object to buffer item selections while CAB is execution and out of sync
	// (forgive) the recycled item.
	Keep keep;

	private ActionMode _actionMode;
	private boolean _isAlreadyClosed;

	/**
	 * One-shot listener: it removes itself after the first layout. It then marks the kept
	 * selection in the rebuilt list and restarts the action mode if that is still flagged.
	 */
	ViewTreeObserver.OnGlobalLayoutListener afterLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {

			if(keep.getSelectedItem() != null) {

				if(actionModeEnabled)
					StartActionMode(keep.getSelectedItem());

				SafeItem item = _adapter.getProvider().findItem(keep.getSelectedItem());
				item.setSelected(true);
				_adapter.NotifyItemChanged(item);
		}

		list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	};

	/**
	 * Moves the selection to another field while the action mode stays open. The previous row is
	 * cleared using the copy held in keep, and the new item is copied into keep.
	 */
	private void UpdateActionMode(SafeItem item) {

		if(item == null)
			return;

		SafeItem findItem = _adapter.getProvider().findItem(keep.getSelectedItem().getId());
		if(findItem != null)
			findItem.setSelected(false);

		_adapter.NotifyItemChanged(keep.getSelectedItem());
		item.setSelected(true);
		_adapter.NotifyItemChanged(item);

		keep.setSelectedItem(item.Clone(false, true));

		_actionMode.setTitle(item.getName());
		_actionMode.invalidate();
	}
	
	boolean actionModeEnabled = false;
	
	/**
	 * The first call opens the action mode; any later call just moves the selection. Swipe and the
	 * drawers are locked while it is open.
	 */
	private void StartActionMode(SafeItem item) {

		// If we have already done this, ActionMode is started
		if(_actionMode != null) {
			UpdateActionMode(item);
			return;
		}

		callBacks.setLockDrawers(true);

		actionModeEnabled = true;

		item.setSelected(true);
		_adapter.NotifyItemChanged(item);

		// This static flag is shared by every FieldAdapter. onDestroyActionMode turns it back on.
		FieldAdapter.SwipeEnabled = false;
		AppCompatActivity activity = (AppCompatActivity) getActivity();

		if(activity == null)
			return;

		keep.setSelectedItem(item.Clone(false, true));

		_actionMode = activity.startSupportActionMode(amCallback);
	}

	private ActionMode.Callback amCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// Remembers whether the app bar was already collapsed, so onDestroyActionMode
			// re-expands it only if it was open before.
			_isAlreadyClosed = callBacks.getAppbar().getState() == AppBarEX.State.COLLAPSED;

			callBacks.getAppbar().setExpanded(false, true);
			list.setNestedScrollingEnabled(false);

			mode.getMenuInflater().inflate(R.menu.fieldmenu, menu);
			callBacks.getFab().hide(true);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			SafeItem item = _adapter.getProvider().findItem(keep.getSelectedItem());

			menu.findItem(R.id.mnuCopyToClip).setVisible(item.CanCopyToClipboard());
			menu.findItem(R.id.mnuGeneratePassword).setVisible(item.CanUsePasswordGenerator());
			mode.setTitle(item.getName());
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			int itemId = item.getItemId();

			if (itemId == R.id.mnuCopyToClip) {
				keep.getSelectedItem().CopyToClipboard();
				Utils.SnackBar(list, R.string.CopiedToClip);


			} else if (itemId == R.id.mnuGeneratePassword) {
				dialogPasswordGenerator.show(getActivity());

			}
			return true;
		}

		// Undoes everything StartActionMode set: the selection, the swipe flag, the drawer lock
		// and the FAB, and the app bar goes back to its earlier state unless headers collapse
		// automatically.
		@Override
		public void onDestroyActionMode(ActionMode mode) {

			SafeItem item = _adapter.getProvider().findItem(keep.getSelectedItem().getId());
			if (item != null) {
				item.setSelected(false);
				_adapter.NotifyItemChanged(keep.getSelectedItem());
			}

			_actionMode = null;
			actionModeEnabled = false;

			keep.setSelectedItem(null);
			FieldAdapter.SwipeEnabled = true;
			callBacks.setLockDrawers(false);
			callBacks.getFab().show(true);
			callBacks.getAppbar().setExpanded(!_isAlreadyClosed && !ZenlerixApp.prefs.AutoCollapseHeaders().get(), true);

			list.setNestedScrollingEnabled(!ZenlerixApp.prefs.AutoCollapseHeaders().get());
		}
	};

	void BarIconClick() {
		dialogIconChooser.show(getActivity(), SafeItem.get(cardID), callBacks.getBackdrop());
	}

	void mnuWear() {
		SendToWear();
	}

	void mnuSort() {
		_adapter.getProvider().getData().SortGroups(DataProvider.eSortMode.Name);

		_adapter.getProvider().getData().ResetGroupSortIndexes();

		_adapter.notifyDataSetChanged();
	}

	void mnuChangeIcon() {
		dialogIconChooser.show(getActivity(), SafeItem.get(cardID), callBacks.getBackdrop());
	}

	void mnuRename() {
		dialogEditItem.show(getActivity(), SafeItem.get(cardID));
	}

	void mnuDelete() {
		DialogOptions options = new DialogOptions(getContext());
		options.setTitle(R.string.DeleteCard);
		options.setBody(R.string.DeleteCardQuestion);
		options.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		options.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callBacks.CardDeleted(cardID);
			}
		});
		AlertDialog.showDialog(getActivity(), options, "dialog_delete_card");
	}

	void mnuCreateTemplate() {
		SafeItem item = SafeItem.get(cardID);
		if (item == null) return;

		dialogNewTemplate.show(getActivity(), item.getId());
	}

	/**
	 * Posts one notification built from the card's fields, sorted in group order, with one
	 * wearable page per field. Thumbnails are decrypted into the page background and other fields
	 * are shown as text.
	 */
	private void SendToWear() {
		SafeItem item = SafeItem.get(cardID);
		if (item == null)
			return;

		List<SafeItem> items = SafeItem.getAll(item.getId());
		if (items == null)
			return;

		Collections.sort(items, new Bucket.GroupSorter());

		String CHANNEL_ID = "Default";// The id of the channel.
		// Notification channels exist only on Android O and later; creating the same channel again
		// leaves the existing one in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = CHANNEL_ID;// The user-visible name of the channel.
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			notif.createNotificationChannel(mChannel);

		}

		// Create template notification builder with pages for each field in this card
		Bitmap background = Imaging.drawableToBitmap(item.getOverlaidDrawable());

		Intent intent = new Intent(getContext(), ActivityFunctions_.class);
		intent.putExtra("FUNC", ActivityFunctions.FUNC_DISMISS_WEAR);
		intent.putExtra(ActivityFunctions.CancelNotification, true);

		// FLAG_UPDATE_CURRENT with request code 0 means every send reuses one PendingIntent and
		// just refreshes its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_check_circle_white_48dp, getString(R.string.Dismiss), pendingIntent).build();

		NotificationCompat.WearableExtender actionExtend = new NotificationCompat.WearableExtender()
				.setGravity(Gravity.CENTER_VERTICAL)
				.setHintScreenTimeout(10000)
				.addAction(action)
				.setBackground(background);

		for (SafeItem itemF : items) {
			NotificationCompat.Builder pageNotif = new NotificationCompat.Builder(getContext(), CHANNEL_ID)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentTitle(itemF.getName());

			switch(itemF.getType()) {
			case THUMBNAIL:
				Bitmap image = ZenlerixApp.getImager().DecryptImage(Wallet.Current(), itemF.getValue());
				pageNotif.extend(new NotificationCompat.WearableExtender()
						.setHintHideIcon(true)
						.setBackground(image));

				break;

			default:
				pageNotif.setContentText("\n" + itemF.getDisplayText() + "\n");
				pageNotif.extend(new NotificationCompat.WearableExtender()
						.setHintHideIcon(true)
						.setGravity(Gravity.CENTER_VERTICAL));
				break;
			}

			actionExtend.addPage(pageNotif.build());
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_watch_white_48dp)
				.setLargeIcon(background)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(item.getName())
				.setDefaults(Notification.DEFAULT_ALL)
				.setVibrate(new long[]{100, 50, 25})
				.setSound(null)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.extend(actionExtend);

		// Build template and show instantly
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
		// The fixed id 501 means a newer send replaces the previous card notification instead of
		// adding a second one.
		notificationManager.notify(Utils.WEARID, builder.build());

		Answers.getInstance().logCustom(new CustomEvent("Send To Wear"));
	}

	private void ActionClick(SafeItem item, View view) {
		switch (item.getType()) {
		case THUMBNAIL:
			ActivityViewImage.Launch(getActivity(), UUID.fromString(item.getValue()));
			break;


		case ALARM:
			item.setAlarmEnabled(!item.isAlarmEnabled());
			item.Save();

			((ImageView) view).setImageDrawable(Utils.getTransitionDrawable(view.getContext(),
					item.isAlarmEnabled() ? R.drawable.ic_alarm_off_black_24dp : R.drawable.ic_alarm_on_black_24dp,
					!item.isAlarmEnabled() ? R.drawable.ic_alarm_off_black_24dp : R.drawable.ic_alarm_on_black_24dp));

			if (item.isAlarmEnabled())
				AlarmHelper.QueueNewAlarm(item);
			else
				AlarmHelper.DeleteAlarm(item);

			break;

		case FULL_DATE:
			// FULL_DATE values are stored as epoch milliseconds in text form, as written by
			// AddField.
			Utils.OpenCalendar(getActivity(), Long.parseLong(item.getValue()));
			break;

		case EMAIL_ADDRESS:
			Utils.OpenMailer(getActivity(), item.getValue());
			break;

		case PHONE_NUMBER:
			Utils.OpenDialer(getActivity(), item.getValue());
			break;

		case WEB_SITE:
			Utils.OpenBrowser(getActivity(), item.getValue());
			break;
		}
	}

	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			try {
				float x = se.values[0];
				float y = se.values[1];
				float z = se.values[2];
				mAccelLast = mAccelCurrent;
				// Magnitude of the acceleration vector including gravity; a device lying still
				// reads about GRAVITY_EARTH (about 9.81), so mAccelCurrent and mAccelLast start at
				// that value.
				mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
				float delta = mAccelCurrent - mAccelLast;
				// High-pass smoothing: each new change in magnitude is added to 90% of the
				// previous total. Steady gravity cancels out, while repeated jolts build up; a
				// single jump of 12 gives mAccel 12, which then decays to 10.8, 9.72 and so on.
				mAccel = mAccel * 0.9f + delta; // perform low-cut filter

				// A shake counts only when the filtered value exceeds shakeSensitivity (10 by
				// default), and at most once every 1000 ms, so one long shake cannot toggle the
				// adapter over and over.
				if (mAccel > shakeSensitivity) {
					if (Calendar.getInstance().getTime().getTime() - LastShake > 1000) {
						_adapter.toggleShake();

						Utils.Vibrate(ZenlerixApp.getInstance());

						LastShake = Calendar.getInstance().getTime().getTime();
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Runs from onActivityCreated. The reference values must be set before readings arrive;
	 * starting both at gravity keeps the first delta near zero instead of a jump of about 9.8.
	 */
	private void initialiseShakeSensor()
	{
		LastShake = Calendar.getInstance().getTime().getTime();
		shakeSensitivity = 10;
		sensor.registerListener(mSensorListener, sensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
	}

	/**
	 * Called from onPause so that no shake is handled while the fragment is hidden;
	 * ResumeShakeSensor registers the same listener again in onResume.
	 */
	private void PauseShakeSensor()
	{
		sensor.unregisterListener(mSensorListener);
	}

	private void ResumeShakeSensor()
	{
		sensor.registerListener(mSensorListener, sensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}


	FieldAdapter.EventListener listEvents = new FieldAdapter.EventListener() {
		@Override
		public void onItemRemoved(int position, final SafeItem si) {

			// Without the confirm preference, the item is deleted right away and the snackbar
			// offers undo. With it, deletion waits until the user presses confirm.
			if(!ZenlerixApp.prefs.PreferDeleteConfirm().get()) {
				String message = String.format(getString(R.string.ItemRemoved), si.getName());
				si.Delete();

				Utils.SnackBar(getView(), message, R.string.Undo, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						si.UnDelete();
						UndoLastRemoval();
					}
				});

			} else {
				String message = String.format(getString(R.string.ConfirmItemRemoved), si.getName());

				Utils.SnackBar(getView(), message, R.string.Confirm, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_adapter.confirmRemoval(position);
						si.Delete();
					}
				});
			}
		}

		@Override
		public void onItemPinned(int position) {

		}

		@Override
		public void onItemUnPinned(int position) {

		}

		@Override
		public void onViewClicked(SafeItem item, int position) {
			if(!Ice) {
				if (_actionMode != null)
					StartActionMode(item);
				else
					dialogEditField.show(getActivity(), item.getId(), position);
			}
		}

		@Override
		public void onViewLongClicked(SafeItem item, int position) {
			if(_actionMode == null && !Ice)
				StartActionMode(item);
		}

		@Override
		public void onActionClick(int position, SafeItem item, View view) {

			ActionClick(item, view);
		}
	};

	@SuppressWarnings("unused")
	public void UndoLastRemoval() {
		int position = _adapter.getProvider().undoLastRemoval();
		_adapter.notifyItemInserted(position);
		list.smoothScrollToPosition(position);
	}

	/**
	 * The host activity must implement this; onAttach throws IllegalStateException otherwise.
	 */
	public interface Callbacks {
		void CardDeleted(UUID cardId);
		CollapsingToolbarLayout getToolbar();
		ImageView getBackdrop();
		SupportFloatingActionsButton getFab();
		AppBarEX getAppbar();
		void setLockDrawers(boolean lock);
	}
}
