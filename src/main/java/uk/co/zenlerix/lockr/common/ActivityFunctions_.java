package uk.co.zenlerix.lockr.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ActivityFunctions that fills in the extras and the notification service before the
 * base onCreate acts on them. It has no layout.
 */
@SuppressLint("Registered")
public final class ActivityFunctions_
    extends ActivityFunctions
{

    public final static String FUNC_EXTRA = "FUNC";
    public final static String CANCEL_NOTIFICATION_EXTRA = "CancelNotification";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extras must be in place before the base onCreate, which acts on them and finishes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        notif = ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE));
        injectExtras_();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Only keys that are present are copied; a missing key leaves the field at its default.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FUNC_EXTRA)) {
                func = extras_.getInt(FUNC_EXTRA);
            }
            if (extras_.containsKey(CANCEL_NOTIFICATION_EXTRA)) {
                cancelNotification = extras_.getBoolean(CANCEL_NOTIFICATION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityFunctions_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityFunctions_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityFunctions_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Support fragment first, then platform fragment, then an activity; a plain context starts
         * it with no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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

        public IntentBuilder_ func(int func) {
            return super.extra(FUNC_EXTRA, func);
        }

        public IntentBuilder_ cancelNotification(boolean cancelNotification) {
            return super.extra(CANCEL_NOTIFICATION_EXTRA, cancelNotification);
        }

    }

}
