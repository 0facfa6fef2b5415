package uk.co.zenlerix.lockr.app.folders;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.UUID;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.RecyclerViewEX;
import uk.co.zenlerix.lockr.common.Keep_;
import uk.co.zenlerix.lockr.common.data.DataProvider;

/**
 * Subclass of fragFolderList that injects its arguments and the Keep instance, binds list and ad,
 * saves the list and expand states, routes the options items, and then calls CallAfterViews.
 */
public final class fragFolderList_
    extends fragFolderList
    implements HasViews, OnViewChangedListener
{

    public static final String ICE_USER_ARG = "IceUser";
    public static final String FOLDER_ID_ARG = "folderID";
    public static final String FOLDER_NAME_ARG = "folderName";
    public static final String WALLET_NAME_ARG = "walletName";
    public static final String MODE_ARG = "mode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, because the base onCreate reads mode.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_folder_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        list = null;
        ad = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        keep = Keep_.getInstance_(getActivity());
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static fragFolderList_.FragmentBuilder_ builder() {
        return new fragFolderList_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((RecyclerViewEX) hasViews.internalFindViewById(R.id.list));
        ad = ((AdView) hasViews.internalFindViewById(R.id.ad));
        CallAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("IceUser")) {
                IceUser = ((UUID) args_.getSerializable("IceUser"));
            }
            if (args_.containsKey("folderID")) {
                folderID = ((UUID) args_.getSerializable("folderID"));
            }
            if (args_.containsKey("folderName")) {
                folderName = args_.getString("folderName");
            }
            if (args_.containsKey("walletName")) {
                walletName = args_.getString("walletName");
            }
            if (args_.containsKey("mode")) {
                mode = ((DataProvider.eMode) args_.getSerializable("mode"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listState", listState);
        outState.putParcelable("expandState", expandState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        listState = savedInstanceState.getParcelable("listState");
        expandState = savedInstanceState.getParcelable("expandState");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.changePassword) {
            changePassword();
            return true;
        }
        if (itemId_ == R.id.mnuIceUsers) {
            mnuIceUsers();
            return true;
        }
        if (itemId_ == R.id.mnuEmptyTrash) {
            mnuEmptyTrash();
            return true;
        }
        return false;
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<fragFolderList_.FragmentBuilder_, fragFolderList>
    {


        public fragFolderList build() {
            fragFolderList_ fragment_ = new fragFolderList_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public fragFolderList_.FragmentBuilder_ IceUser(UUID IceUser) {
            args.putSerializable("IceUser", IceUser);
            return this;
        }

        public fragFolderList_.FragmentBuilder_ folderID(UUID folderID) {
            args.putSerializable("folderID", folderID);
            return this;
        }

        public fragFolderList_.FragmentBuilder_ folderName(String folderName) {
            args.putString("folderName", folderName);
            return this;
        }

        public fragFolderList_.FragmentBuilder_ walletName(String walletName) {
            args.putString("walletName", walletName);
            return this;
        }

        public fragFolderList_.FragmentBuilder_ mode(DataProvider.eMode mode) {
            args.putSerializable("mode", mode);
            return this;
        }

    }

}
