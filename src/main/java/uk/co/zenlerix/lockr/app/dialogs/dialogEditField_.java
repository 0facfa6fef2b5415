package uk.co.zenlerix.lockr.app.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of dialogEditField that restores fragment arguments into its fields and tracks the
 * created content view for view lookups.
 */
public final class dialogEditField_
    extends dialogEditField
    implements HasViews
{

    public final static String CURRENT_ITEM_ARG = "currentItem";

    public final static String POSITION_ARG = "position";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the duration of init_ and super.onCreate, then the
        // previous one is restored, so view-change listeners registered during creation attach to
        // this instance only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate so currentItem and position are already set
        // when the parent's creation code runs.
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
        // Before onCreateView and after onDestroyView there is no view, so lookups return null
        // rather than throwing.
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

    public static dialogEditField_.FragmentBuilder_ builder() {
        return new dialogEditField_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Keys are read only when present; an absent key leaves the field at its previous value.
        if (args_!= null) {
            if (args_.containsKey("currentItem")) {
                currentItem = ((UUID) args_.getSerializable("currentItem"));
            }
            if (args_.containsKey("position")) {
                position = args_.getInt("position");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other request codes are passed to super only and otherwise ignored.
        switch (requestCode) {
            case 8192:
                PickerResult(resultCode, data);
                break;
            case 8193:
                PickedResult(resultCode, data);
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<dialogEditField_.FragmentBuilder_, dialogEditField>
    {


        @Override
        public dialogEditField build() {
            // The builder always creates this subclass, so argument injection runs even though the
            // return type is the parent.
            dialogEditField_ fragment_ = new dialogEditField_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public dialogEditField_.FragmentBuilder_ currentItem(UUID currentItem) {
            args.putSerializable("currentItem", currentItem);
            return this;
        }

        public dialogEditField_.FragmentBuilder_ position(int position) {
            args.putInt("position", position);
            return this;
        }

    }

}
