package uk.co.zenlerix.lockr.common.billing;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class BillingHelper_
    extends BillingHelper {

    private Context context_;

    private BillingHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static BillingHelper_ getInstance_(Context context) {
        return new BillingHelper_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void RegisterLicense() {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0L, "RegisterLicense") {
                @Override
                public void execute() {
                    try {
                        BillingHelper_.super.RegisterLicense();
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    private void init_() {
    }
}
