package uk.co.zenlerix.lockr.app.folders;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.SupportFloatingActionsMenu;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdView;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.AppBarEX;
import uk.co.zenlerix.lockr.app.RecyclerViewEX;
import uk.co.zenlerix.lockr.app.dialogs.AlertDialog;
import uk.co.zenlerix.lockr.app.dialogs.DialogOptions;
import uk.co.zenlerix.lockr.app.dialogs.dialogEditItem;
import uk.co.zenlerix.lockr.app.dialogs.dialogIconChooser;
import uk.co.zenlerix.lockr.app.dialogs.dialogNewItem;
import uk.co.zenlerix.lockr.app.dialogs.dialogNewTemplate;
import uk.co.zenlerix.lockr.app.login.dialogWalletInfo;
import uk.co.zenlerix.lockr.common.CutCopyItem;
import uk.co.zenlerix.lockr.common.DividerItemDecoration;
import uk.co.zenlerix.lockr.common.FadeActionItem;
import uk.co.zenlerix.lockr.common.HidingScrollListener;
import uk.co.zenlerix.lockr.common.Keep;
import uk.co.zenlerix.lockr.common.SpacesItemDecoration;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Bucket;
import uk.co.zenlerix.lockr.common.data.DataProvider;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;
import uk.co.zenlerix.lockr.common.enums.eThreeState;

/**
 * Fragment that lists the items of one folder as expandable groups and children. It also handles
 * selection through an action mode, swipe removal with undo or confirm, cut/copy/paste, drag and
 * search. The hosting activity must implement Callbacks.
 */
public class fragFolderList extends Fragment implements RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener {

    private static final String TAG = "fragFolderList";

    boolean actionModeEnabled = false;
    Keep keep;
    private Callbacks callBacks;
    Parcelable listState;
    Parcelable expandState;
    DataProvider.eMode mode;
    UUID folderID;
    UUID IceUser;
    String folderName;
    RecyclerViewEX list;
    String walletName;
    SwitchCompat searchType;
    AdView ad;
    private RecyclerView.Adapter _wrappedAdapter;
    private RecyclerViewExpandableItemManager _expandableItemManager;
    private SearchView searchview = null;
    private FolderListAdapter _adapter;
    private RecyclerViewSwipeManager _swipeManager;
    private RecyclerViewTouchActionGuardManager _touchActionGuardManager;
    private RecyclerViewDragDropManager _dragDropManager;
    private ActionMode _actionMode;

    /**
     * This listener runs once after the list is laid out, then unregisters itself. It puts the
     * selection back from keep after onResume, because the item views do not exist before layout.
     * findItem is assumed to find the kept item; a missing item would fail at setSelected.
     */
    ViewTreeObserver.OnGlobalLayoutListener afterLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (keep.getSelectedItem() != null) {
                if (actionModeEnabled) {
                    StartActionMode(keep.getSelectedItem());
                }
                SafeItem item = getAdapter().getProvider().findItem(keep.getSelectedItem());
                item.setSelected(true);
                getAdapter().NotifyItemChanged(item);
            }
            // The listener is removed on its first call, so each registration in onResume restores
            // the selection only once.
            list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    public FolderListAdapter getAdapter() {
        return _adapter;
    }

    public boolean CancelSearch() {
        if (searchview != null && !searchview.isIconified()) {
            searchview.setIconified(true);
            return true;
        }
        return false;
    }

    /**
     * Finds the group whose id matches the item's group by walking the groups and counting
     * positions. It removes the child and then runs the normal removal handling. Nothing happens
     * if no group matches.
     */
    public void RemoveChildItem(SafeItem item) {
        try {
            Iterator<SafeItem> iterator = _adapter.getProvider().getData().getGroups().iterator();
            int groupPosition = -1;
            while (iterator.hasNext()) {
                SafeItem group = iterator.next();
                groupPosition++;
                if (item.getGroup().equals(group.getId())) {
                    int childPosition = group.getChildren().indexOf(item);
                    _adapter.getProvider().removeChildItem(groupPosition, childPosition);
                    _adapter.notifyDataSetChanged();
                    SwipeEvents.onChildItemRemoved(groupPosition, childPosition, item);
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles rows removed by swipe or by the delete menu. With PreferDeleteConfirm off, the item
     * is deleted at once and the snackbar offers Undo. With it on, nothing is deleted until
     * Confirm is tapped, and the adapter keeps the removal pending.
     */
    FolderListAdapter.SwipeEventListener SwipeEvents = new FolderListAdapter.SwipeEventListener() {
        @Override
        public void onGroupItemRemoved(int groupPosition, final SafeItem si) {

            if (!ZenlerixApp.prefs.PreferDeleteConfirm().get()) {
                String s = String.format(getString(R.string.ItemRemoved), si.getName());
                // The message is built before Delete() so the item's name is read while the item
                // is still whole.
                si.Delete();
                SetupFabButtons();
                Utils.SnackBar(getView(), s, R.string.Undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // UnDelete restores the stored item, and UndoLastRemoval puts the row back
                        // into the list. Both are needed for Undo to work fully.
                        si.UnDelete();
                        UndoLastRemoval();
                    }
                });
            } else {
                String s = String.format(getString(R.string.ConfirmItemRemoved), si.getName());
                SetupFabButtons();
                Utils.SnackBar(getView(), s, R.string.Confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // groupPosition is captured when the swipe happens. If the list changes
                        // before Confirm is tapped, it may point at a different group.
                        _adapter.confirmGroupRemoval(groupPosition);
                        si.Delete();
                    }
                });
            }
        }

        @Override
        public void onChildItemRemoved(int groupPosition, int childPosition, final SafeItem si) {

            if (!ZenlerixApp.prefs.PreferDeleteConfirm().get()) {
                String s = String.format(getString(R.string.ItemRemoved), si.getName());
                si.Delete();
                Utils.SnackBar(getView(), s, R.string.Undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        si.UnDelete();
                        UndoLastRemoval();
                    }
                });
            } else {
                String s = String.format(getString(R.string.ConfirmItemRemoved), si.getName());
                Utils.SnackBar(getView(), s, R.string.Confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _adapter.confirmChildRemoval(groupPosition, childPosition);
                        si.Delete();
                    }
                });
            }
        }

        @Override
        public void onGroupItemPinned(int groupPosition) {
        }

        @Override
        public void onChildItemPinned(int groupPosition, int childPosition) {
        }

        @Override
        public void onChildItemViewClicked(FolderListAdapter.SafeItemViewHolder holder) {
            if (holder.getItem() == null) {
                return;
            }

            try {
                if (keep.getSelectedItem() == null) {
                    // A click on an untrashed item opens it as a stacked folder. A trashed item
                    // can only be restored, and only from inside the trash root folder.
                    if (holder.getItem().getTrashed() == 0) {

                        if (!_searchText.equals("")) {
                            Utils.hideKeyboard(getActivity());
                        }

                        callBacks.StackFolder(holder.getItem(), holder._dragHandle, mode);
                    } else {
                        // a trashed item clicked inside the trash folder can be restored
                        if ((holder.getItem() != null) && (folderID.equals(UidHelper.getTrashRoot))) {
                            UnTrash(holder.getItem());
                        }

                    }
                } else {
                    // While an item is selected, clicks move the selection. They are ignored
                    // during a pending cut or copy so the pasted item cannot change.
                    if (keep.getCutCopy() != null) {
                        return;
                    }

                    StartActionMode(holder.getItem());
                }
            } catch (Exception ex) {  ex.printStackTrace(); }
        }
         private void UnTrash(final SafeItem itm)
         {
             DialogOptions options = new DialogOptions(getContext());
             options.setTitle( R.string.RestoreItem);
             options.setIcon(R.drawable.ic_delete_white_48dp);
             options.setBody( R.string.RestoreSummary );
             options.setNegativeButton( R.string.No, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int id) {
                     dialog.dismiss();
                 }
             });
             options.setPositiveButton( R.string.Yes, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int id) {
                     // unTrash
                     if (itm.Clone(false,true).setUntrash()) {
                         // get the index of the item
                         int indexOf = _adapter.getProvider().getGroupItem(0).getChildren().indexOf(itm);
                         // remove it from the list
                         _adapter.getProvider().getGroupItem(0).getChildren().remove(indexOf);
                         // now refresh
                         _expandableItemManager.notifyChildItemRemoved(0, indexOf);

                     }

                 }
             });
             AlertDialog.showDialog(getActivity(),options,"dialog_restore_item");

         }

    @Override
    public void onGroupItemViewClicked(FolderListAdapter.SafeItemViewHolder holder) {
        if (holder.getItem() == null)
            return;

        if (!holder.getItem().CanSelect())
            return;

        if (keep.getCutCopy() != null)
            return;

        if (_actionMode != null) {
            StartActionMode(holder.getItem());
        }
    }

    @Override
    public void onGroupItemViewLongClicked(FolderListAdapter.SafeItemViewHolder holder) {
        if (holder.getItem() == null)
            return;

        if (!holder.getItem().CanSelect())
            return;

        if (keep.getCutCopy() != null)
            return;

        StartActionMode(holder.getItem());
    }

    @Override
    public void onChildItemViewLongClicked(FolderListAdapter.SafeItemViewHolder holder) {
        if (holder.getItem() == null) {
            return;
        }

        if (!holder.getItem().CanSelect()) {
            return;
        }

        if (keep.getCutCopy() != null) {
            return;
        }

        if (holder.getItem().getTrashed() == 0) {
            StartActionMode(holder.getItem());
        }
    }

    @Override
    public void onGroupItemUnPinned(int groupPosition) {
    }

    @Override
    public void onChildItemUnPinned(int groupPosition, int childPosition) {
    }

    @Override public void onGroupItemUnderswipeViewClicked(FolderListAdapter.SafeItemViewHolder holder, View view) {}
    @Override public void onChildItemUnderswipeViewClicked(FolderListAdapter.SafeItemViewHolder holder, View view) {}

};

    /**
     * Fails at once if the host does not implement Callbacks, because almost every handler calls
     * through callBacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof fragFolderList.Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        this.callBacks = (fragFolderList.Callbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // set up crash reporting
        Crashlytics.setString("Mode", mode.toString());
    }

    /**
     * Expand state and scroll position are saved here so onResume can restore them.
     * _dragDropManager is used without a null check, so CallAfterViews must have run before the
     * fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (ad != null)
            ad.pause();
        try {
            if (_expandableItemManager != null)
                expandState = _expandableItemManager.getSavedState();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (list != null && list.getLayoutManager() != null)
            listState = list.getLayoutManager().onSaveInstanceState();

        _dragDropManager.cancelDrag();
    }

    /**
     * Only expands and collapses done by the user are saved to the item. Changes made by code,
     * such as restoring state, do not trigger a Save.
     */
    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {

        if (fromUser) {
            adjustScrollPositionOnGroupExpanded(groupPosition);
            SafeItem groupItem = _adapter.getProvider().getGroupItem(groupPosition);
            groupItem.setGroupExpanded(true);
            groupItem.Save();
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {

        if (fromUser) {
            SafeItem groupItem = _adapter.getProvider().getGroupItem(groupPosition);
            groupItem.setGroupExpanded(false);
            groupItem.Save();
        }
    }

    /**
     * Builds the list once the views exist. The order matters: the expandable manager is created
     * with the saved state before any adapter is set. The adapter is then wrapped for expanding,
     * then dragging, then swiping, and only the outer wrapper goes to the RecyclerView.
     */
    public void CallAfterViews() {

        list.setEmptyView((getView() == null) ? null : getView().findViewById(R.id.empty));

        // sort out the ad view
        Utils.SetupAd(ad);

        // The RecyclerViewExpandableItemManager needs to restore states of the expanded groups.
        // So, it needs to be called before the adapter is set.
        _expandableItemManager = new RecyclerViewExpandableItemManager(expandState);
        _expandableItemManager.setOnGroupExpandListener(this);
        _expandableItemManager.setOnGroupCollapseListener(this);

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        _touchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        _touchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        _touchActionGuardManager.setEnabled(true);

        // drag & drop manager
        _dragDropManager = new RecyclerViewDragDropManager();
        _dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ActivityCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));
        _dragDropManager.setInitiateOnLongPress(true);

        // swipe manager
        _swipeManager = new RecyclerViewSwipeManager();
        _swipeManager.setLongPressTimeout(600);

        // Create Provider
        _adapter = new FolderListAdapter(_expandableItemManager, folderID, mode, (IceUser != null));

        // If there are no groups, the wallet could not be loaded, so the method returns early. The
        // list then has no adapter, and onResume logs out because no wallet is open.
        if (_adapter.getProvider().getData().getGroups() == null) {
            // failed to get a wallet
            return; // get out of here before expl0de
        }

        // A pending cut from another screen is hidden before the adapter is wrapped, so the moved
        // item does not appear twice. notify is false because nothing is attached to the list yet.
        if (keep.getCutCopy() != null) {

            if (keep.getCutCopy().getMode() == CutCopyItem.eMode.Cut) {
                HideItem(keep.getCutCopy().getItem(), false);
            }
        }

        // wrap for expanding (and point the list to it)
        _wrappedAdapter = _expandableItemManager.createWrappedAdapter(_adapter);

        // wrap for dragging
        _wrappedAdapter = _dragDropManager.createWrappedAdapter(_wrappedAdapter);    // wrap for dragging

        // wrap for swiping  (order)
        _wrappedAdapter = _swipeManager.createWrappedAdapter(_wrappedAdapter);      // wrap for swiping

        // add the wrapped adapter to the view
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setItemAnimator(new SwipeDismissItemAnimator());
        list.setHasFixedSize(true);

        // hide the FAB on scrolling
        list.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                callBacks.getFab().hideMenuButton(true);
            }

            @Override
            public void onShow() {

                SetupFabButtons();

                if (keep.getSelectedItem() == null && keep.getCutCopy() == null) {
                    if (mode == DataProvider.eMode.Normal || mode == DataProvider.eMode.Templates) {
                        callBacks.getFab().showMenuButton(true);
                    }
                }
            }
        });

        // below API 21 the item shadow is drawn by a decoration
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            list.addItemDecoration(
                    new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator(
                            (NinePatchDrawable) ActivityCompat
                                    .getDrawable(this.getContext(), R.drawable.material_shadow_z1)));
        }

        list.addItemDecoration(new DividerItemDecoration(getActivity()));
        list.addItemDecoration(new SpacesItemDecoration(10));

        // set our adapter
        list.setAdapter(_wrappedAdapter); // requires *wrapped* adapter
        _touchActionGuardManager.attachRecyclerView(list);
        _swipeManager.attachRecyclerView(list);
        _dragDropManager.attachRecyclerView(list);

        // The manager is attached to the list before the groups are initialised and the data is
        // refreshed, so the expand calls reach the attached view.
        _expandableItemManager.attachRecyclerView(list);
        _adapter.InitialiseExpandedGroups();
        _adapter.notifyDataSetChanged();
        _adapter.setEventListener(SwipeEvents);


        // if the fab menu is open we should at least close it when touching the list
        list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // While the FAB menu is open, all list touches are taken over. The first tap only
            // closes the menu and does not select a row.
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // if fab is open, intercept the click so we can close it
                return callBacks.getFab().isOpened();
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // if fab is open, close it
                if (callBacks.getFab().isOpened()) {
                    callBacks.getFab().close(true);
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        _dragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
                callBacks.getFab().hideMenuButton(true);
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                if (mode == DataProvider.eMode.Normal || mode == DataProvider.eMode.Templates) {
                    callBacks.getFab().showMenuButton(true);
                }
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
            }
        });



        // Auto search starts only when the startup folder preference is "2". onCreateOptionsMenu
        // makes the same check when it builds the search view.
        if (callBacks.getAutoSearch() && ZenlerixApp.prefs.StartupFolder().get().equals("2")) {
            callBacks.SetSearchMode(true);
        }
    }

    /**
     * Managers are released before the list loses its adapter, and the wrappers are released last,
     * so no manager is still attached to a list that is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (ad != null)
            ad.destroy();

        if (_dragDropManager != null) {
            try {
                _dragDropManager.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ad != null)
            ad.resume();

        // Without a current wallet or an adapter, the fragment cannot show anything, so the user
        // is logged out instead.
        if (Wallet.Current() == null || _adapter == null) {
            Utils.Logout(null,0);
            return;
        }

        _adapter.setCurrent_Size(Wallet.Current().GetSettingInt(eSettingType.FolderViewSize));

        // Nested scrolling stays off while any action mode is open, or when headers auto-collapse,
        // so the appbar cannot be dragged open during a selection.
        list.setNestedScrollingEnabled(  !callBacks.getAppbar().ActionModeOpen && !callBacks.getAppbar().ActionMode2Open && !ZenlerixApp.prefs.AutoCollapseHeaders().get() );
        callBacks.SetSubTitle(folderName==null ? walletName : folderName );

        callBacks.selectNavigationMenuItem(mode.getMenuId());

        if (list != null && list.getLayoutManager() != null) {
            list.getLayoutManager().onRestoreInstanceState(listState);
        }
        if (!actionModeEnabled) {

            // The FAB is set up after a 1000 ms delay, giving the activity time to finish its own
            // FAB changes. It shows only when there is no search text and no pending cut or copy,
            // and only in Normal or Templates mode.
            callBacks.getFab().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SetupFabButtons();

                                        if (_searchText.equals("") && keep.getCutCopy() == null) {

                                            if (mode == DataProvider.eMode.Normal || mode == DataProvider.eMode.Templates)
                                                callBacks.getFab().showMenuButton(true);

                                        } else {
                                            callBacks.getFab().hideMenuButton(true);
                                        }
                                    }
                                },1000);

        } else {
            // Finishing the old action mode here is needed because its menu and views belong to
            // the previous layout. The tag makes onDestroyActionMode skip its cleanup, so keep
            // still holds the selected item when afterLayout restarts the mode.
            if (_actionMode != null) {
                _actionMode.setTag("C");
                _actionMode.finish();
            }

            list.getViewTreeObserver().addOnGlobalLayoutListener(afterLayout);
        }
    }

    /**
     * Rebuilds the FAB menu from scratch every time so buttons are never added twice. Section and
     * group are always offered. Card or Template, plus Folder outside Templates, are added only
     * when the provider allows children.
     */
    private void SetupFabButtons()
    {
        callBacks.getFab().removeAllMenuButtons();
        callBacks.getFab().addMenuButton(callBacks.getFabSection());
        callBacks.getFab().addMenuButton(callBacks.getFabGroup());

        if (_adapter != null && _adapter.getProvider().canAddChildren()) {
            if (mode == DataProvider.eMode.Templates) {
                callBacks.getFabCard().setLabelText(getString(R.string.Template));
            } else {
                callBacks.getFabCard().setLabelText(getString(R.string.Card));
                callBacks.getFab().addMenuButton(callBacks.getFabFolder());
            }
            callBacks.getFab().addMenuButton(callBacks.getFabCard());
        }
    }

    /**
     * undoLastRemoval returns -1 when there is nothing to undo. Otherwise the returned packed
     * value is split into a group and a child, and a child of -1 means a whole group came back.
     * The list then scrolls to the restored row.
     */
    public void UndoLastRemoval() {

        long undoLastRemoval = _adapter.undoLastRemoval();

        SetupFabButtons();

        if (undoLastRemoval == -1) {
            return;
        }

        int uGroup = RecyclerViewExpandableItemManager.getPackedPositionGroup(undoLastRemoval);
        int uChild = RecyclerViewExpandableItemManager.getPackedPositionChild(undoLastRemoval);

        _adapter.notifyDataSetChanged();

        if (uChild == -1) {
            // group
            long groupPosition = RecyclerViewExpandableItemManager.getPackedPositionForGroup(uGroup);
            int pos = _expandableItemManager.getFlatPosition(groupPosition);
            list.smoothScrollToPosition(pos);

        } else {
            // child
            long childPosition = RecyclerViewExpandableItemManager.getPackedPositionForChild(uGroup, uChild);
            int pos = _expandableItemManager.getFlatPosition(childPosition);
            list.smoothScrollToPosition(pos);
        }
    }


    /**
     * The 16dp margin is converted to pixels; for example, at density 2.0 topMargin is 32 px. The
     * bottom margin uses the same value.
     */
    private void adjustScrollPositionOnGroupExpanded(int groupPosition) {
        int childItemHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.item_height);
        int topMargin = (int) (16 * getActivity().getResources().getDisplayMetrics().density);// top-spacing: 16dp
        int bottomMargin = topMargin; // bottom-spacing: 16dp
        _expandableItemManager.scrollToGroup(groupPosition, childItemHeight, topMargin, bottomMargin);
        }

    public interface Callbacks {
        void StackFolder(SafeItem item, View view, DataProvider.eMode mode);
        void StartCutCopy(fragFolderList instance, CutCopyItem item);
        void UseTemplate(CutCopyItem item);
        void SetSearchMode(boolean mode);
        void SetSubTitle(String s);
        void setLockDrawers(boolean value);
        FloatingActionButton getFabCard();
        FloatingActionButton getFabFolder();
        FloatingActionButton getFabGroup();
        FloatingActionButton getFabSection();
        AppBarEX getAppbar();
        SupportFloatingActionsMenu getFab();
        void selectNavigationMenuItem(int menuId);
        boolean getAutoSearch();
        void setAutoSearch(boolean value);
    }

    void changePassword() {
        dialogWalletInfo.show(getActivity(),true,true,IceUser);
    }

    void mnuIceUsers() {
        ActivityIce.Launch(getActivity());
    }

    void mnuEmptyTrash() {
        DialogOptions options = new DialogOptions(getContext());

        options.setTitle(R.string.EmptyTrash);
        options.setBody(R.string.EmptyTrashSummary);
        options.setPositiveButton( R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Wallet.Current().EmptyTrash();
                dialog.dismiss();

                if (mode == DataProvider.eMode.Trash) {
                    getAdapter().getProvider().RefreshData();
                    getAdapter().notifyDataSetChanged();
                    Utils.SnackBar(getView(), R.string.TrashEmptied);
                }
            }
        });
        options.setNegativeButton( R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
            }
        });
        AlertDialog.showDialog(getActivity(),options,"dialog_empty_trash");
    }

    /**
     * Returns the id of the group at the first fully visible row, so new or pasted items go where
     * the user is looking. Returns null when that row does not map to a group, such as when there
     * are no rows.
     */
    private UUID getSuggested() {

        int firstVisible = ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        long packedPosition = _expandableItemManager.getExpandablePosition(firstVisible);
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packedPosition);
        return group == -1 ? null : _adapter.getProvider().getGroupItem(group).getId();
    }

    void BeginCreateItem(eFieldType type) {

        callBacks.getFab().close(true);

        dialogNewItem.show(getActivity(), folderID, type, getSuggested());
    }

    /**
     * The provider inserts the item and returns its packed position. Groups and sections are
     * announced as group changes, while other types are announced as a child insert.
     */
    public void AddItem(SafeItem item, SafeItem parent) {

        final long packedPosition = _adapter.getProvider().AddItem(item, parent);

        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packedPosition);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packedPosition);

        //  see if we have a child or group
        if (item.getType() == eFieldType.SECTION || item.getType() == eFieldType.GROUP) {
            _expandableItemManager.notifyGroupItemInserted(group);
            _expandableItemManager.expandGroup(group);
        } else {
            _expandableItemManager.notifyChildItemInserted(group, child);
        }

        // after a short delay, scroll to the new item if it is not fully visible
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int pos = _expandableItemManager.getFlatPosition(packedPosition);

                    int firstVisible = ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    int lastVisible = ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition();

                    if (pos < firstVisible || pos > lastVisible) {
                        list.smoothScrollToPosition(pos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

        SetupFabButtons();

        Answers.getInstance().logCustom(new CustomEvent("New Item").putCustomAttribute("Type", item.getType().toString()));
    }

    private void UpdateActionMode(SafeItem item) {

        if (item == null) {
            return;
        }

        try {
            //  get the current, unselect it and change to new item
            _adapter.getProvider().findItem(keep.getSelectedItem().getId()).setSelected(false);
            _adapter.NotifyItemChanged(keep.getSelectedItem());

            item.setSelected(true);

            _adapter.NotifyItemChanged(item);
            keep.setSelectedItem(item.Clone(false, true));
            _actionMode.setTitle(item.getName());
            _actionMode.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartActionMode(SafeItem item) {

        if (item == null) {
            return;
        }

        // If an action mode is already showing, only the selection moves to the new item. No
        // second mode is started, so the drawers and appbar stay as they are.
        if (_actionMode != null && keep.getSelectedItem() != null) {
            UpdateActionMode(item);
            return;
        }

        callBacks.setLockDrawers(true);

        actionModeEnabled = true;
        item.setSelected(true);
        _adapter.NotifyItemChanged(item);

        // The drawers are locked and the item is marked selected before this check. If the
        // activity is gone, the method returns with those changes already made and no mode
        // started.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity==null) // something has gone wrong
            return;

        // ExpandEnabled is static, so this setting applies to every FolderListAdapter, not only
        // this fragment's one. onDestroyActionMode, CompletePaste and CancelPaste turn it back on.
        FolderListAdapter.ExpandEnabled = false;

        // keep stores a clone rather than the list's own object. Code that needs the live row
        // therefore looks it up again with findItem.
        keep.setSelectedItem(item.Clone(false, true));
        _actionMode = activity.startSupportActionMode(amCallback);
    }

    /**
     * Removes the item from the provider only, not from storage. notify is false while the adapter
     * is not attached yet, and -1 from a lookup means the item is not in this list.
     */
    private void HideItem(SafeItem item, boolean notify) {
        int groupPos = -1;
        int childPos = -1;

        if (item.isGroupOrSection()) {
            // group

            groupPos = _adapter.getProvider().getGroupPosition(item);

            if (groupPos != -1) {
                _adapter.getProvider().removeGroupItem(groupPos);
                if (notify) {
                    _expandableItemManager.notifyGroupItemRemoved(groupPos);
                }
            }
        } else {
            // child

            long packedPosition = _adapter.getProvider().getPackedChildPosition(item);
            if (packedPosition != -1) {
                groupPos = RecyclerViewExpandableItemManager.getPackedPositionGroup(packedPosition);
                childPos = RecyclerViewExpandableItemManager.getPackedPositionChild(packedPosition);
                _adapter.getProvider().removeChildItem(groupPos, childPos);

                if (notify) {
                    _expandableItemManager.notifyChildItemRemoved(groupPos,childPos);
                }
            }

        }
    }

    /**
     * The appbar is expanded again only if it was expanded when the action mode began and headers
     * do not auto-collapse.
     */
    private void RestoreAppbar() {
        callBacks.getAppbar().setExpanded(callBacks.getAppbar().AppbarExpanded && !ZenlerixApp.prefs.AutoCollapseHeaders().get());
        list.setNestedScrollingEnabled( !ZenlerixApp.prefs.AutoCollapseHeaders().get() );
        callBacks.getAppbar().ActionMode2Open = false;
        callBacks.SetSubTitle(folderName == null ? walletName : folderName);
    }

    private ActionMode.Callback amCallback= new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.safeitem, menu);

            callBacks.getFab().hideMenuButton(true);

            // The appbar's current expanded state is saved before collapsing it, so RestoreAppbar
            // can put it back.
            callBacks.getAppbar().AppbarExpanded  = (callBacks.getAppbar().getState() == AppBarEX.State.EXPANDED);
            callBacks.getAppbar().ActionModeOpen = true;
            callBacks.getAppbar().setExpanded(false,true);
            list.setNestedScrollingEnabled(false);

            return true;
        }

        // Returns false, so the menu is not changed, when there is no selection or the wallet has
        // closed. Favourite and ICE buttons are wired to the live item found by findItem, so the
        // toggles read its current state.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            //  check we have a valid selection

            if (keep.getSelectedItem() == null || Wallet.Current() == null) {
                return false;
            }

            // grab the currently selected item
            final SafeItem selected = getAdapter().getProvider().findItem(keep.getSelectedItem());

            // craft favourites menu
            menu.findItem(R.id.mnuFave).setVisible(selected.canFavourite());

            if (keep.getSelectedItem().canFavourite()) {
                final FadeActionItem btnFave = (FadeActionItem) menu.findItem(R.id.mnuFave).getActionView();

                btnFave.initialise( (selected.isFavourite()) ? R.drawable.faveon : R.drawable.faveoff);

                btnFave.setDrawables(R.drawable.faveon, R.drawable.faveoff);

                btnFave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (selected.isFavourite()) {
                            btnFave.turnOff();
                            getAdapter().UpdateFave(selected.getId(), eThreeState.False);

                        } else {
                            btnFave.turnOn();
                            getAdapter().UpdateFave(selected.getId(), eThreeState.True);
                        }
                    }
                });
            }

            // craft ICE menu

            menu.findItem(R.id.mnuIce).setVisible(keep.getSelectedItem().canIce());

            if (selected.canIce()) {

                final FadeActionItem btnIce = (FadeActionItem) menu.findItem(R.id.mnuIce).getActionView();

                btnIce.initialise( (selected.isIce()) ? R.drawable.iceon : R.drawable.iceoff );

                btnIce.setDrawables(R.drawable.iceon, R.drawable.iceoff);

                btnIce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (selected.isIce()) {
                            btnIce.turnOff();
                            getAdapter().UpdateIce(selected.getId(), eThreeState.False);

                        } else {
                            btnIce.turnOn();
                            getAdapter().UpdateIce(selected.getId(), eThreeState.True);
                        }
                    }
                });
            }

            // Open folder is shown only for cards found by search, where the list is not the
            // card's own folder.
            menu.findItem(R.id.mnuOpenFolder).setVisible( (selected.getType() == eFieldType.CARD) && list.getSearchMode());
            menu.findItem(R.id.mnuUseTemplate).setVisible(false);
            menu.findItem(R.id.mnuRename).setVisible(true);

            menu.findItem(R.id.mnuChangeIcon).setVisible(selected.hasIcon());
            menu.findItem(R.id.mnuSort).setVisible(  !Wallet.Current().getPrefs().AutoSortGroupContents && selected.hasChildren());

            menu.findItem(R.id.mnuDelete).setVisible( selected.canDelete() && _adapter.CanDelete() );
            menu.findItem(R.id.mnuCopy).setVisible(   selected.canCopy() && _adapter.CanCut() );
            menu.findItem(R.id.mnuCut).setVisible(    selected.canCut() && _adapter.CanCut() );

            menu.findItem(R.id.mnuCreateTemplate).setVisible(selected.CanCreateTemplate());

            // set the title

            mode.setTitle(selected.getName());

            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.mnuUseTemplate:
                    final SafeItem template = keep.getSelectedItem();
                    if (_actionMode != null) {
                        _actionMode.finish();
                    }
                    callBacks.UseTemplate(new CutCopyItem(CutCopyItem.eMode.Copy, template));


                    break;
                case R.id.mnuOpenFolder:

                    final SafeItem card = keep.getSelectedItem();
                    _actionMode.finish();
                    callBacks.StackFolder(SafeItem.get(card.getParentId()), null, fragFolderList.this.mode);

                    break;

                // The item is hidden from this list, but it is only moved once it is pasted.
                // CancelPaste puts it back if it came from this folder.
                case R.id.mnuCut:
                    keep.getSelectedItem().setSelected(false);

                    CutCopyItem cutItem = new CutCopyItem(CutCopyItem.eMode.Cut, keep.getSelectedItem());
                    HideItem(keep.getSelectedItem(), true);
                    callBacks.StartCutCopy(fragFolderList.this, cutItem);

                    break;

                case R.id.mnuCopy:
                    keep.getSelectedItem().setSelected(false);
                    CutCopyItem cutcopyItem = new CutCopyItem(CutCopyItem.eMode.Copy, keep.getSelectedItem());
                    callBacks.StartCutCopy(fragFolderList.this, cutcopyItem);
                    break;

                case R.id.mnuRename:
                    dialogEditItem.show(getActivity(), keep.getSelectedItem());
                    break;

                case R.id.mnuChangeIcon:
                    dialogIconChooser.show(getActivity(), keep.getSelectedItem(), null);
                    break;

                case R.id.mnuCreateTemplate:
                    dialogNewTemplate.show(getActivity(), keep.getSelectedItem().getId());
                    break;

                case R.id.mnuSort:

                    // Sorting reorders the children list in place. The child indexes are then
                    // rewritten so the stored order matches the new one before the view is
                    // refreshed.
                    final SafeItem group = _adapter.getProvider().findGroup(keep.getSelectedItem().getId());
                    Collections.sort(group.getChildren(),new Bucket.NameSorter());
                    _adapter.getProvider().getData().ResetChildGroupIndexes(group);
                    _expandableItemManager.notifyGroupAndChildrenItemsChanged(_adapter.getProvider().getGroupPosition(group));
                    break;

                case R.id.mnuDelete:

                    DialogOptions options = new DialogOptions(getContext());

                    options.setTitle(R.string.Delete);
                    options.setBody(R.string.DeleteItemSummary);
                    options.setPositiveButton( R.string.Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            keep.getSelectedItem().setSelected(false);

                            if (keep.getSelectedItem().isGroupOrSection()) {

                                int groupPosition = _adapter.getProvider().getGroupPosition(keep.getSelectedItem());
                                // As for a swipe, the row is removed here only when no confirmation
                                // is asked for; otherwise the snackbar's Confirm removes it. The
                                // swipe listener then deletes with Undo, or asks for confirmation.
                                if (!ZenlerixApp.prefs.PreferDeleteConfirm().get()) {
                                    _adapter.getProvider().removeGroupItem(groupPosition);
                                    _expandableItemManager.notifyGroupItemRemoved(groupPosition);
                                }
                                SwipeEvents.onGroupItemRemoved(groupPosition, keep.getSelectedItem());

                            }  else {

                                // The packed position is split into a group index and a child
                                // index with the manager's static helpers. The code assumes the
                                // item is found here; no check for -1 is done before using the
                                // position.
                                long packedPosition = _adapter.getProvider().getPackedChildPosition(keep.getSelectedItem());
                                int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(packedPosition);
                                int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(packedPosition);
                                if (!ZenlerixApp.prefs.PreferDeleteConfirm().get()) {
                                    _adapter.getProvider().removeChildItem(groupPosition, childPosition);
                                    _expandableItemManager.notifyChildItemRemoved(groupPosition, childPosition);
                                }
                                SwipeEvents.onChildItemRemoved(groupPosition, childPosition, keep.getSelectedItem());

                            }

                            if (_actionMode != null) {
                                _actionMode.finish();
                            }
                        }
                    });
                    options.setNegativeButton( R.string.No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    AlertDialog.showDialog(getActivity(),options,"dialog_delete_item");

                    break;
            }
            return true;
        }

        // The "C" tag is set only by onResume when it finishes a mode that is about to be rebuilt.
        // In that case only the reference is dropped, so the selection, the drawer lock and the
        // appbar state stay in place for the afterLayout listener to reuse.
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // tagged by onResume: the action mode is recreated after layout, so keep the selection
            if (_actionMode.getTag() != null && _actionMode.getTag().equals("C")) {
                _actionMode = null;
                return;
            }

            if (keep.getSelectedItem() != null) {

                SafeItem selected = _adapter.getProvider().findItem(keep.getSelectedItem().getId());

                if (selected != null) {
                    selected.setSelected(false);
                    _adapter.NotifyItemChanged(keep.getSelectedItem());
                }
            }

            // Expanding stays disabled while the second action mode (paste) is open, and the
            // appbar is left alone so that mode keeps it collapsed.
            FolderListAdapter.ExpandEnabled = !callBacks.getAppbar().ActionMode2Open;

            if (!callBacks.getAppbar().ActionMode2Open) {

                RestoreAppbar();
            }

            _actionMode = null;
            actionModeEnabled = false;
            callBacks.getAppbar().ActionModeOpen = false;
            keep.setSelectedItem(null); // no more action
            // The FAB and the drawers are released only when no cut or copy is pending, because a
            // paste still needs the list to stay fixed.
            if (keep.getCutCopy() == null) {

                if (fragFolderList.this.mode == DataProvider.eMode.Normal || fragFolderList.this.mode == DataProvider.eMode.Templates) {
                    callBacks.getFab().showMenuButton(true);
                }
            }

            if (keep.getCutCopy() == null) {
                callBacks.setLockDrawers(false);
            }
        }
    };

    public void CancelActionMode() {
        // ActionMode2Open is set before finish() so onDestroyActionMode sees the paste mode as
        // open. Otherwise it would restore the appbar and re-enable expanding.
        callBacks.getAppbar().ActionMode2Open = true;

        if (_actionMode != null) {
            _actionMode.finish();
        }
    }

    /**
     * The item is pasted into the suggested group in this folder. keep is cleared before the paste
     * action mode is finished so its destroy callback sees no pending cut or copy.
     */
    public void CompletePaste() {
        _adapter.PasteItem(keep.getCutCopy(), getSuggested(), folderID);
        keep.setCutCopy(null);
        if (keep.getActionMode() != null)
            keep.getActionMode().finish();

        RestoreAppbar();

        FolderListAdapter.ExpandEnabled = true;
    }

    /**
     * A cut item is put back only if it came from this folder, because otherwise it was never
     * hidden here. The FAB returns after 900 ms so the paste mode's closing animation finishes
     * first.
     */
    public void CancelPaste() {

        CutCopyItem cutCopyItem = keep.getCutCopy();
        keep.setCutCopy(null);
        keep.setSelectedItem(null);

        if (cutCopyItem != null && cutCopyItem.getMode() == CutCopyItem.eMode.Cut && cutCopyItem.getItem().getParentId().equals(folderID)) {

            if (_adapter != null) {

                _adapter.RestoreItem(cutCopyItem);
            }
        }
        if (list != null) {
            list.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     SetupFabButtons();

                                     if (mode == DataProvider.eMode.Normal || mode == DataProvider.eMode.Templates) {
                                         callBacks.getFab().showMenuButton(true);
                                     }
                                 }
                             },900);
        }

            RestoreAppbar();

            FolderListAdapter.ExpandEnabled = true;
        }

        public DataProvider.eMode getMode() { return mode; }

        String _searchText = "";
        boolean deepSearch = false;

        /**
         * The switch's alpha is raised here to make it visible. onClose sets it back to 0 rather
         * than removing the view.
         */
        private void StartSearch(final SearchView searchview) {

            this.searchview = searchview;
            callBacks.SetSearchMode(true);
            callBacks.SetSubTitle(searchview.getQueryHint().toString());
            getAdapter().getProvider().setSearchEnabled(true);
            callBacks.getFab().hideMenu(true);
            searchType.setAlpha(1.0f);

           DoPreSearch("");
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);

            if (getActivity() == null) return;

            switch (mode)
            {
                case Search:
                case Normal:


                    inflater.inflate(R.menu.search, menu);

                    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                    final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                    searchView.setQuery(_searchText, false);

                    searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                    // The search view opens expanded when there is saved query text, so a search
                    // survives the menu being rebuilt. The saved text is then run again below.
                    searchView.setIconified(_searchText.equals(""));
                    searchView.findViewById(R.id.search_plate).setBackgroundColor(Utils.getColorFromTheme(getContext(), R.attr.colorPrimary));

                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                DoPreSearch(query);
                                return true;
                            }

                            @Override
                            public boolean onQueryTextChange(String query) {
                                DoPreSearch(query);
                                return true;
                            }
                        });

                        searchView.setOnSearchClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                StartSearch(searchView);
                            }
                        });
                        {
                            int hint = (deepSearch) ? R.string.SearchFields : R.string.SearchCards;
                            searchView.setQueryHint(ZenlerixApp.getInstance().getString(hint));
                        }
                    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus && !Utils.isLandscape()) {
                                Utils.showKeyboard((EditText)v.findFocus());
                            }
                        }
                    });
                        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                            @Override
                            public boolean onClose() {
                                    // Clearing searchview makes CancelSearch return false
                                    // afterwards. Returning false lets the SearchView collapse
                                    // itself as it normally does.
                                    fragFolderList.this.searchview = null;
                                    list.setSearchMode(false, "");
                                    callBacks.SetSearchMode(false);
                                    getAdapter().getProvider().setSearchEnabled(false);
                                    searchType.setAlpha(0f);
                                    _adapter.ClearSearch();
                                    callBacks.getFab().showMenu(true);

                                    callBacks.SetSubTitle(folderName==null ? walletName : folderName );

                                return false;
                            }
                        });

                        searchType = (SwitchCompat)menu.findItem(R.id.searchtype).getActionView();
                        searchType.setChecked(deepSearch);
                        searchType.setAlpha( (_searchText.equals("")) ? 0f : 1f );
                        searchType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Changing the switch reruns the current query straight away, with
                                // the new depth and the matching hint.
                                deepSearch = isChecked;
                                int hint = (deepSearch) ? R.string.SearchFields : R.string.SearchCards;
                                searchView.setQueryHint(ZenlerixApp.getInstance().getString(hint));

                                callBacks.SetSubTitle(searchView.getQueryHint().toString() );

                                DoPreSearch(searchView.getQuery().toString());
                            }
                        });
                        if (!_searchText.equals(""))
                            DoPreSearch(_searchText);

                        if (callBacks.getAutoSearch()) {

                            if (ZenlerixApp.prefs.StartupFolder().get().equals("2")) {

                                searchView.setIconified(false);
                                searchView.requestFocus();
                                StartSearch(searchView);
                            }
                            // Auto search is cleared after its first use, so later menu rebuilds
                            // do not reopen search.
                            callBacks.setAutoSearch(false);
                        }
                break;
                case Trash:
                    inflater.inflate(R.menu.trashmenu,menu);
                break;
                // An ICE user gets the search menu with search hidden, leaving only change
                // password. The wallet owner gets the ICE menu instead.
                case Ice:
                    if (IceUser != null) {
                        inflater.inflate(R.menu.search, menu);
                        menu.findItem(R.id.search).setVisible(false);
                        menu.findItem(R.id.searchtype).setVisible(false);
                        menu.findItem(R.id.changePassword).setVisible(true);

                    } else {
                        inflater.inflate(R.menu.ice, menu);
                    }

                    break;

            }
        }

        /**
         * Every keystroke runs the search. The text is stored first so the options menu can
         * rebuild with it, and an empty string means no search.
         */
        private void DoPreSearch(String text) {

                try {
                    ZenlerixApp.getInstance().TrackEvent("Application", "Search");
                    _searchText = text;
                    list.setSearchMode(true, text);
                    _adapter.DoSearch(text,deepSearch);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
}
