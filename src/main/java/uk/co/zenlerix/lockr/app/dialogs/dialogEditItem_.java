package uk.co.zenlerix.lockr.app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of dialogEditItem that injects currentItem from arguments and tracks the created
 * content view for view lookups.
 */
public final class dialogEditItem_
    extends dialogEditItem
    implements HasViews
{

    public final static String CURRENT_ITEM_ARG = "currentItem";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is active only during init_ and super.onCreate, then the previous one is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // currentItem is injected before super.onCreate, so it is available when onCreateDialog
        // calls SetupDialog.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Lookups return null while no content view exists.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static dialogEditItem_.FragmentBuilder_ builder() {
        return new dialogEditItem_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("currentItem")) {
                currentItem = ((UUID) args_.getSerializable("currentItem"));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<dialogEditItem_.FragmentBuilder_, dialogEditItem>
    {


        @Override
        public dialogEditItem build() {
            // build always yields this subclass so injection happens; dialogEditItem.show relies
            // on this.
            dialogEditItem_ fragment_ = new dialogEditItem_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public dialogEditItem_.FragmentBuilder_ currentItem(UUID currentItem) {
            args.putSerializable("currentItem", currentItem);
            return this;
        }

    }

}
