package uk.co.zenlerix.lockr.app.importer;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Keeps one process-wide instance bound to the application context. Import is redirected onto a
 * background thread.
 */
public final class KPSImporter_
    extends KPSImporter
{

    private static KPSImporter_ instance_;

    private Context context_;

    private KPSImporter_(Context context) {
        context_ = context;
    }

    public static KPSImporter_ getInstance_(Context context) {
        // The null check is unsynchronized, so two threads calling this for the first time could
        // each create an instance.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new KPSImporter_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

    @Override
    public void Import(final String walletName, final KPSImporter.ImporterCallback callback) {
        // The task has an empty id, no delay, and an empty serial, so imports are not serialized
        // against one another.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    KPSImporter_.super.Import(walletName, callback);
                } catch (final Throwable e) {
                    // Throwables are handed to the default handler, which normally ends the
                    // process, instead of being swallowed on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
