package uk.co.zenlerix.lockr.comms;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class VersionChecker_
    extends VersionChecker
{
    private Context context_;

    private VersionChecker_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance per call.
     */
    public static VersionChecker_ getInstance_(Context context) {
        return new VersionChecker_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

    @Override
    public void CheckVersion(final boolean force) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    VersionChecker_.super.CheckVersion(force);
                } catch (Throwable e) {
                    // Throwables are passed to the default handler because otherwise the executor
                    // would lose them.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
