package uk.co.zenlerix.lockr.app.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

/**
 * Subclass that binds prClearPrint and its click listener after the XML loads; create it through
 * builder().
 */
public final class fragSecurity_
    extends fragSecurity
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around super.onCreate and then restored, so listeners
        // registered during creation attach to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null outside the window between onCreateView and onDestroyView.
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
        // Drops the cached view so a destroyed hierarchy is not kept alive.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        prClearPrint = (Preference) findPreference(getString(R.string.prefClearPrint));
        // The listener is attached only when the key exists in the loaded XML.
        if (prClearPrint!= null) {
            prClearPrint.setOnPreferenceClickListener(new OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    RemoveFingerprint();
                    // Returning true marks the click as consumed.
                    return true;
                }

            });
        }
        // Runs after binding, so prClearPrint is already set when it may be removed from the
        // screen.
        CallAfterPrefs();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, fragSecurity>
    {


        @Override
        public fragSecurity build() {
            fragSecurity_ fragment_ = new fragSecurity_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
