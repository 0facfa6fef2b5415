package uk.co.zenlerix.lockr.app.login;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

/**
 * Subclass of fragNavigation that inflates frag_navigation, binds walletList and fab, and then
 * calls CallAfterViews.
 */
public final class fragNavigation_
    extends fragNavigation
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only while init_ registers the listener, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView the bound fields resolve to null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A base-class view wins; frag_navigation is inflated only as a fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_navigation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared with the view; methods using walletList or fab must not run until onViewChanged
        // binds them again.
        walletList = null;
        fab = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static fragNavigation_.FragmentBuilder_ builder() {
        return new fragNavigation_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        walletList = ((NavigationView) hasViews.internalFindViewById(R.id.walletList));
        fab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fab));
        // Runs after both fields are set, because initNavBar dereferences fab and walletList.
        CallAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<fragNavigation_.FragmentBuilder_, fragNavigation>
    {


        public fragNavigation build() {
            fragNavigation_ fragment_ = new fragNavigation_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
