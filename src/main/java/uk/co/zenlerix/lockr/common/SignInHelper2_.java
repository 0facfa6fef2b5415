package uk.co.zenlerix.lockr.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

@SuppressLint("RestrictedApi")
public final class SignInHelper2_
    extends SignInHelper2
{

    private Context context_;

    private SignInHelper2_(Context context) {
        context_ = context;
        init_();
    }

    public static SignInHelper2_ getInstance_(Context context) {
        return new SignInHelper2_(context);
    }

    /**
     * Replaces the held context and re-runs initialisation, so the same instance can be reused
     * with a new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void RequestSignIn(final FragmentActivity activity) {
        // Runs on the main thread directly; from any other thread it is posted to the UI thread
        // with no delay, so the call returns before the sign-in request starts.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.RequestSignIn(activity);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SignInHelper2_.super.RequestSignIn(activity);
                }

            }, 0L);
        }
    }

    @Override
    public void AttemptSignIn(final Activity activity) {
        // Always runs on a background thread, so the caller never blocks and any exception is
        // routed to the default uncaught handler instead of being swallowed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SignInHelper2_.super.AttemptSignIn(activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    private void init_() {
    }

}
