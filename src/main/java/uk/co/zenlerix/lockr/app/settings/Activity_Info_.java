package uk.co.zenlerix.lockr.app.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

/**
 * Subclass that reads the "TimeOut" extra into the field before the base onCreate runs.
 */
@SuppressLint("Registered")
public final class Activity_Info_
    extends Activity_Info
    implements HasViews
{

    public static final String TIME_OUT_EXTRA = "TimeOut";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the length of onCreate, then the previous one is put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate so TimeOut is set before any lifecycle hook uses
        // it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Activity_Info_.IntentBuilder_ intent(Context context) {
        return new Activity_Info_.IntentBuilder_(context);
    }

    public static Activity_Info_.IntentBuilder_ intent(android.app.Fragment supportFragment) {
        return new Activity_Info_.IntentBuilder_(supportFragment);
    }

    public static Activity_Info_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new Activity_Info_.IntentBuilder_(fragment);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing extra leaves TimeOut at its default of true.
        if (extras_ != null) {
            if (extras_.containsKey(TIME_OUT_EXTRA)) {
                TimeOut = ((boolean) extras_.getBoolean(TIME_OUT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the extras again, so a new intent can change TimeOut.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The headers from the resource go into the list before the base class gets it.
        loadHeadersFromResource(R.xml.info_app_headers, target);
        super.onBuildHeaders((target));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<Activity_Info_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Activity_Info_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), Activity_Info_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), Activity_Info_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Sets the same "TimeOut" extra that injectExtras_ reads.
         */
        public Activity_Info_.IntentBuilder_ TimeOut(boolean TimeOut) {
            return ((Activity_Info_.IntentBuilder_) super.extra(TIME_OUT_EXTRA, TimeOut));
        }

    }

}
