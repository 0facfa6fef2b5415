package uk.co.zenlerix.lockr.app.cards;

import android.app.NotificationManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Subclass of fragCard that does all its wiring: the builder arguments, keep, the sensor and
 * notification services, the frag_card views, the card options menu and the saved list state.
 * Build it with builder() so the argument keys match.
 */
public final class fragCard_
    extends fragCard
    implements HasViews, OnViewChangedListener
{

    public static final String CARD_ID_ARG = "cardID";
    public static final String MODE_ARG = "mode";
    public static final String WALLET_NAME_ARG = "walletName";
    public static final String ICE_ARG = "Ice";
    public static final String CARD_NAME_ARG = "cardName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Before super.onCreate: the arguments, keep and the services must be set before the base
        // class and onActivityCreated (the shake sensor) use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null) ? null : ((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_card, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // fragCard.onDestroyView releases the managers and clears list itself. ad is kept until
        // onDestroy, which destroys it.
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Context context_ = getActivity();
        keep = Keep_.getInstance_(context_);
        sensor = ((SensorManager) context_.getSystemService(Context.SENSOR_SERVICE));
        notif = ((NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE));
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static fragCard_.FragmentBuilder_ builder() {
        return new fragCard_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((RecyclerViewEX) hasViews.internalFindViewById(R.id.list));
        ad = ((AdView) hasViews.internalFindViewById(R.id.ad));
        // Called last, once the views are bound.
        CallAfterViews();
    }

    /**
     * A missing key leaves its field as it is.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(CARD_ID_ARG)) {
                cardID = ((UUID) args_.getSerializable(CARD_ID_ARG));
            }
            if (args_.containsKey(MODE_ARG)) {
                mode = ((DataProvider.eMode) args_.getSerializable(MODE_ARG));
            }
            if (args_.containsKey(WALLET_NAME_ARG)) {
                walletName = args_.getString(WALLET_NAME_ARG);
            }
            if (args_.containsKey(ICE_ARG)) {
                Ice = ((Boolean) args_.getSerializable(ICE_ARG));
            }
            if (args_.containsKey(CARD_NAME_ARG)) {
                cardName = args_.getString(CARD_NAME_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // listState is taken in onPause, which has run by the time the state is saved.
        outState.putParcelable("listState", listState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.card, menu);
        // Bound before super so onPrepareOptionsMenu finds them.
        mnuWear = menu.findItem(R.id.mnuWear);
        mnuCreateTemplate = menu.findItem(R.id.mnuCreateTemplate);
        mnuSort = menu.findItem(R.id.mnuSort);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.mnuWear) {
            mnuWear();
            return true;
        }
        if (itemId_ == R.id.mnuSort) {
            mnuSort();
            return true;
        }
        if (itemId_ == R.id.mnuChangeIcon) {
            mnuChangeIcon();
            return true;
        }
        if (itemId_ == R.id.mnuRename) {
            mnuRename();
            return true;
        }
        if (itemId_ == R.id.mnuDelete) {
            mnuDelete();
            return true;
        }
        if (itemId_ == R.id.mnuCreateTemplate) {
            mnuCreateTemplate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<fragCard_.FragmentBuilder_, fragCard>
    {


        @Override
        public fragCard build() {
            fragCard_ fragment_ = new fragCard_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public fragCard_.FragmentBuilder_ cardID(UUID cardID) {
            args.putSerializable(CARD_ID_ARG, cardID);
            return this;
        }

        public fragCard_.FragmentBuilder_ mode(DataProvider.eMode mode) {
            args.putSerializable(MODE_ARG, mode);
            return this;
        }

        public fragCard_.FragmentBuilder_ walletName(String walletName) {
            args.putString(WALLET_NAME_ARG, walletName);
            return this;
        }

        public fragCard_.FragmentBuilder_ Ice(Boolean Ice) {
            args.putSerializable(ICE_ARG, Ice);
            return this;
        }

        public fragCard_.FragmentBuilder_ cardName(String cardName) {
            args.putString(CARD_NAME_ARG, cardName);
            return this;
        }

    }

}
