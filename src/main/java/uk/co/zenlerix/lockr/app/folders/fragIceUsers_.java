package uk.co.zenlerix.lockr.app.folders;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

/**
 * Subclass of fragIceUsers that injects the walletName argument, inflates frag_ice_users, binds
 * the list, routes the add item and then calls CallAfterViews.
 */
public final class fragIceUsers_
    extends fragIceUsers
    implements HasViews, OnViewChangedListener
{

    public static final String WALLET_NAME_ARG = "walletName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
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
            contentView_ = inflater.inflate(R.layout.frag_ice_users, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static fragIceUsers_.FragmentBuilder_ builder() {
        return new fragIceUsers_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.lstIceUsers));
        CallAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(WALLET_NAME_ARG)) {
                walletName = args_.getString(WALLET_NAME_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.mnuAddIceUser) {
            mnuAddIceUser();
            return true;
        }
        return false;
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<fragIceUsers_.FragmentBuilder_, fragIceUsers>
    {


        @Override
        public fragIceUsers build() {
            fragIceUsers_ fragment_ = new fragIceUsers_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public fragIceUsers_.FragmentBuilder_ walletName(String walletName) {
            args.putString(WALLET_NAME_ARG, walletName);
            return this;
        }

    }

}
