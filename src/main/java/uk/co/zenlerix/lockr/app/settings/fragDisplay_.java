package uk.co.zenlerix.lockr.app.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

/**
 * Subclass of fragDisplay that binds the four sort switches once the preference screen is loaded
 * and routes their changes to the parent's handlers.
 */
public final class fragDisplay_
    extends fragDisplay
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the span of onCreate, so listeners registered during
        // init_ or super.onCreate attach to this instance; the previous one is restored afterwards
        // so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so callers must tolerate a
        // missing view.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference after destruction keeps lookups from reaching a view that is no
        // longer attached.
        contentView_ = null;
        
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass has finished with the view, so listeners see a fully created
        // hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static fragDisplay_.FragmentBuilder_ builder() {
        return new fragDisplay_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        // Binding happens here rather than in onCreate because the preferences only exist once the
        // resource has been inflated; any key missing from the resource leaves its field null.
        AutoSortGroupContents = ((SwitchPreference) findPreference(getString(R.string.prefAutoSortGroupContents)));
        AutoSortCardContents = ((SwitchPreference) findPreference(getString(R.string.prefAutoSortCardContents)));
        FoldersFirst = ((SwitchPreference) findPreference(getString(R.string.prefFoldersFirst)));
        NaturalOrder = ((SwitchPreference) findPreference(getString(R.string.prefNaturalOrder)));
        if (AutoSortGroupContents!= null) {
            AutoSortGroupContents.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The cast assumes a SwitchPreference always reports a Boolean value.
                    AutoFolderChange(preference, ((Boolean) newValue));
                    // Returning true lets the switch persist its new state whatever the handler
                    // does.
                    return true;
                }
            }
            );
        }
        if (AutoSortCardContents!= null) {
            AutoSortCardContents.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AutoCardChange(preference, ((Boolean) newValue));
                    return true;
                }
            }
            );
        }
        if (FoldersFirst!= null) {
            FoldersFirst.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    FoldersFirstChange(preference, ((Boolean) newValue));
                    return true;
                }
            }
            );
        }
        if (NaturalOrder!= null) {
            NaturalOrder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    NaturalChange(preference, ((Boolean) newValue));
                    return true;
                }
            }
            );
        }
        // Called last, so every field above is already bound, or null where the key was absent.
        CallAfterPrefs();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<fragDisplay_.FragmentBuilder_, fragDisplay>
    {


        @Override
        public fragDisplay build() {
            fragDisplay_ fragment_ = new fragDisplay_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
