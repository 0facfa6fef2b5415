package uk.co.zenlerix.lockr.app.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

public final class fragTweaks_
        extends fragTweaks
        implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap has to wrap init_ and super.onCreate so view-binding listeners
        // registered during creation attach to this fragment's notifier; the previous notifier is
        // put back afterwards so nested fragments keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null once the view is destroyed or before onCreateView has run, so lookups never
        // reach a stale view.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView so internalFindViewById stops returning views from the
        // torn-down hierarchy.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after super.onViewCreated, so bound views exist when listeners run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void addPreferencesFromResource(int resId) {
        super.addPreferencesFromResource(resId);
        // The preference fields are looked up right after the resource is inflated; either may be
        // null if the key is missing, which is why the listener is attached only when prStartup is
        // non-null.
        swAnalytics = ((SwitchPreference) findPreference(getString(R.string.prefAllowAnalytics)));
        prStartup = ((ListPreference) findPreference(getString(R.string.prefStartupFolder)));
        if (prStartup!= null) {
            prStartup.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    fragTweaks_.this.StartupFolderChange(preference, ((String) newValue));
                    // Returning true lets the new value be stored after StartupFolderChange has
                    // seen it.
                    return true;
                }

            }
            );
        }
        // Runs on every addPreferencesFromResource call, after the fields are set.
        CallAfterPrefs();
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, fragTweaks> {


        @Override
        public fragTweaks build() {
            // The builder creates the subclass so the overrides above take effect, while callers
            // see the base type.
            fragTweaks_ fragment_ = new fragTweaks_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
