package uk.co.zenlerix.lockr.app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

/**
 * Subclass of fragNewWallet that inflates frag_new_wallet and routes the two button clicks to
 * btnNewWallet and btnImport.
 */
public final class fragNewWallet_
    extends fragNewWallet
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener must be registered while this notifier is current, or onViewCreated would
        // not bind the buttons.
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
        // Uses the base class view if it supplies one, otherwise inflates frag_new_wallet.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_new_wallet, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root view is held, so it alone needs clearing.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static fragNewWallet_.FragmentBuilder_ builder() {
        return new fragNewWallet_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_btnNewWallet = hasViews.internalFindViewById(R.id.btnNewWallet);
        View view_btnImport = hasViews.internalFindViewById(R.id.btnImport);
        // Each button is wired only if present in the layout; a missing one is silently skipped.
        if (view_btnNewWallet!= null) {
            view_btnNewWallet.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    fragNewWallet_.this.btnNewWallet();
                }

            }
            );
        }
        if (view_btnImport!= null) {
            view_btnImport.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    fragNewWallet_.this.btnImport();
                }

            }
            );
        }
        // Called after both listeners are attached, so the base setup runs against a wired view.
        CallAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<fragNewWallet_.FragmentBuilder_, fragNewWallet>
    {


        public fragNewWallet build() {
            fragNewWallet_ fragment_ = new fragNewWallet_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
