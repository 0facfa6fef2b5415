package uk.co.zenlerix.lockr.common;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/**
 * A new instance is made per call. Start runs the whole change on a background thread, so the
 * listener is called off the UI thread.
 */
public final class PasswordChanger_ extends PasswordChanger {
    @SuppressWarnings("unused")
    private Context context_;

    private PasswordChanger_(Context context) {
        context_ = context;
        init_();
    }

    public static PasswordChanger_ getInstance_(Context context) {
        return new PasswordChanger_(context);
    }

    /**
     * Swaps in a new context, for example after an activity is recreated, without building a new
     * object.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void Start(final java.lang.String newPATPassword, final ePasswordType newPasswordType, final java.lang.String reminder, final uk.co.zenlerix.lockr.common.PasswordChanger.IPasswordChangeComplete listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PasswordChanger_.super.Start(newPATPassword, newPasswordType, reminder, listener);
                } catch (Throwable e) {
                    // Errors are sent to the default uncaught handler so they are not lost inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    private void init_() {
    }

}
