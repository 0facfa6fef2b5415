package uk.co.zenlerix.lockr.app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.common.Keep_;

/**
 * Subclass built by the AndroidAnnotations library for dialogPasswordGenerator; it supplies the
 * Keep instance before the dialog is built.
 */
public final class dialogPasswordGenerator_ extends dialogPasswordGenerator implements HasViews {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View>T internalFindViewById(int id) {
        return (contentView_ == null)?null:contentView_.<T>findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the injection and then restored for other components
        // being built at the same time.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // keep is injected before super.onCreate, and so before onCreateDialog calls SetupDialog,
        // which reads it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so internalFindViewById gives null once the view is destroyed.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        keep = Keep_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Builder with no arguments; it exists so show() creates the subclass that injects keep.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, dialogPasswordGenerator> {


        @Override
        public dialogPasswordGenerator build() {
            dialogPasswordGenerator_ fragment_ = new dialogPasswordGenerator_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
