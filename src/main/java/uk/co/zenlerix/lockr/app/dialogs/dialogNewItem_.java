package uk.co.zenlerix.lockr.app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.common.enums.eFieldType;

/**
 * Subclass of dialogNewItem that copies the builder arguments into currentFolder, type and
 * suggestedGroup before the base onCreate runs.
 */
public final class dialogNewItem_ extends dialogNewItem
        implements HasViews {

    public static final String CURRENT_FOLDER_ARG = "currentFolder";
    public static final String TYPE_ARG = "type";
    public static final String SUGGESTED_GROUP_ARG = "suggestedGroup";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate so the fields are set when onCreateDialog
        // reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while there is no content view, which is before creation and after
        // onDestroyView.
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
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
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
        // If there are no arguments, the fields stay null, and SetupDialog then throws on the null
        // type.
        if (args_ != null) {
            if (args_.containsKey(CURRENT_FOLDER_ARG)) {
                currentFolder = (UUID) args_.getSerializable(CURRENT_FOLDER_ARG);
            }
            if (args_.containsKey(TYPE_ARG)) {
                // This only works if the builder stored an eFieldType under this key.
                type = (eFieldType) args_.getSerializable(TYPE_ARG);
            }
            if (args_.containsKey(SUGGESTED_GROUP_ARG)) {
                suggestedGroup = (UUID) args_.getSerializable(SUGGESTED_GROUP_ARG);
            }
        }
    }

    /**
     * Use this builder instead of the constructor, so the arguments travel in the fragment's
     * Bundle and survive being recreated.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, dialogNewItem> {

        @Override
        public dialogNewItem build() {
            dialogNewItem_ fragment_ = new dialogNewItem_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ currentFolder(UUID currentFolder) {
            args.putSerializable(CURRENT_FOLDER_ARG, currentFolder);
            return this;
        }

        public FragmentBuilder_ type(eFieldType type) {
            args.putSerializable(TYPE_ARG, type);
            return this;
        }

        public FragmentBuilder_ suggestedGroup(UUID suggestedGroup) {
            args.putSerializable(SUGGESTED_GROUP_ARG, suggestedGroup);
            return this;
        }

    }

}
