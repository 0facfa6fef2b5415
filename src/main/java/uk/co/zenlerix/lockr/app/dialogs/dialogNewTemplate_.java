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
 * Subclass built by the AndroidAnnotations library for dialogNewTemplate; it reads the fragment
 * arguments into the base fields and handles view notification.
 */
public final class dialogNewTemplate_ extends dialogNewTemplate implements HasViews {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View>T internalFindViewById(int id) {
        return (contentView_ == null)?null:contentView_.<T>findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the injection in init_ and then restored, so other
        // components that are built at the same time keep their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate so newTemplate is set before any lifecycle
        // code reads it.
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
        // Cleared so internalFindViewById returns null after the view is gone rather than holding
        // the old view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static final String NEW_TEMPLATE_ARG = "newTemplate";

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing arguments or a missing key leave newTemplate as it was, null on a new instance.
        if (args != null) {
            if (args.containsKey(NEW_TEMPLATE_ARG)) {
                newTemplate = ((UUID) args.getSerializable(NEW_TEMPLATE_ARG));
            }
        }
    }

    /**
     * Builder that stores the template id as a serializable argument, so it survives the fragment
     * being recreated.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, dialogNewTemplate> {


        @Override
        public dialogNewTemplate build() {
            dialogNewTemplate_ fragment_ = new dialogNewTemplate_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ newTemplate(UUID newTemplate) {
            args.putSerializable(NEW_TEMPLATE_ARG, newTemplate);
            return this;
        }

    }

}
