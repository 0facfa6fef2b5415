package uk.co.zenlerix.lockr.app.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

/**
 * Subclass of fragFieldDefaults that wires the reset preference to its confirmation dialog and
 * moves the reset itself off the calling thread.
 */
public final class fragFieldDefaults_
    extends fragFieldDefaults
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes listeners registered during creation attach to this fragment's notifier, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists.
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
        contentView_ = null;
        
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static fragFieldDefaults_.FragmentBuilder_ builder() {
        return new fragFieldDefaults_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        Preference preference;
        // Looked up after inflation; if the key is absent, the reset action simply has no click
        // handler.
        preference = findPreference(getString(R.string.prefResetUI));
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    prefResetUI();
                    // Returning true marks the click as handled.
                    return true;
                }

            }
            );
        }
    }

    @Override
    void DoReset() {
        // The database loop runs as a background task, so the dialog's Yes button returns at once.
        // An empty id, zero delay and empty serial mean the task is neither keyed nor delayed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Calls the parent's synchronous reset; calling DoReset here would re-enter
                    // this override and queue the task again.
                    fragFieldDefaults_.super.DoReset();
                } catch (Throwable e) {
                    // Errors are forwarded to the default handler because an exception on the
                    // executor thread has no caller to reach.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<fragFieldDefaults_.FragmentBuilder_, fragFieldDefaults>
    {


        @Override
        public fragFieldDefaults build() {
            fragFieldDefaults_ fragment_ = new fragFieldDefaults_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
