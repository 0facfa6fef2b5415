package uk.co.zenlerix.lockr.app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

/**
 * Subclass of fragHelp that injects the url argument, binds the WebView, progress bar and text,
 * and adds the open-in-browser menu.
 */
public final class fragHelp_
    extends fragHelp
    implements HasViews, OnViewChangedListener
{

    public static final String URL_ARG = "url";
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
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates the layout itself when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.fragmanual, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Nulling the views on destroy means any callback that runs afterwards must tolerate null
        // fields.
        web = null;
        prg = null;
        text = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate, so a supplied url overrides the default before
        // any page is loaded.
        injectFragmentArguments_();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static fragHelp_.FragmentBuilder_ builder() {
        return new fragHelp_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        web = ((WebView) hasViews.internalFindViewById(R.id.web));
        prg = ((ProgressBar) hasViews.internalFindViewById(R.id.prg));
        text = ((TextView) hasViews.internalFindViewById(R.id.text));
        // Setup runs only after the views are bound, because CallAfterViews dereferences web
        // directly.
        CallAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(URL_ARG)) {
                // If the key is present with a null value, url becomes null.
                url = args.getString(URL_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.mnuOpenInBrowser) {
            mnuOpenInBrowser();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<fragHelp_.FragmentBuilder_, fragHelp>
    {


        @Override
        public fragHelp build() {
            fragHelp_ fragment_ = new fragHelp_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public fragHelp_.FragmentBuilder_ url(String url) {
            // Uses the same key that URL_ARG defines for reading.
            args.putString("url", url);
            return this;
        }

    }

}
