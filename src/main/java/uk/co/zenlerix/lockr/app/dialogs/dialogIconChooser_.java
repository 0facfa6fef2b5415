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

import uk.co.zenlerix.lockr.common.Keep_;

/**
 * Subclass of dialogIconChooser that reads the builder arguments into its fields, sets keep and
 * restores saved state before the base onCreate runs.
 */
public final class dialogIconChooser_ extends dialogIconChooser
        implements HasViews {

    public static final String SELECTED_ICON_ARG = "selectedIcon";
    public static final String SAFE_ITEM_ARG = "safeItem";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the duration of the base onCreate and the previous
        // one is put back afterwards, so nested fragments register with their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate so selectedIcon, safeItem, keep and the restored fields
        // are already set when the base class uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because contentView_ is unset
        // in both cases.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so internalFindViewById cannot reach views from a destroyed layout.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        keep = Keep_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(SELECTED_ICON_ARG)) {
                // The cast assumes the value was stored as a UUID by the builder. A key that is
                // present but null leaves the field null.
                selectedIcon = (UUID) args_.getSerializable(SELECTED_ICON_ARG);
            }
            if (args_.containsKey(SAFE_ITEM_ARG)) {
                safeItem = (UUID) args_.getSerializable(SAFE_ITEM_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreSavedInstanceState_, or the values come
        // back as false and 0.
        outState.putBoolean("created", created);
        outState.putInt("spancount", spancount);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) { 
        // On a first start there is nothing to restore, so created and spancount keep their
        // defaults.
        if (savedInstanceState == null) {
            return;
        }
        created = savedInstanceState.getBoolean("created");
        spancount = savedInstanceState.getInt("spancount");
    } 

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are routed onward. Any other result reaches only the base
        // class.
        switch (requestCode) {
            case 8192 : 
                 PickerResult(resultCode, data);
                break;
            case 8193 : 
                 PickedResult(resultCode, data);
                break;
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, dialogIconChooser> {

        @Override
        public dialogIconChooser build() {
            dialogIconChooser_ fragment_ = new dialogIconChooser_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ selectedIcon(UUID selectedIcon) {
            args.putSerializable(SELECTED_ICON_ARG, selectedIcon);
            return this;
        }

        public FragmentBuilder_ safeItem(UUID safeItem) {
            args.putSerializable(SAFE_ITEM_ARG, safeItem);
            return this;
        }

    }

}
