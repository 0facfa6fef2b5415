package uk.co.zenlerix.lockr.app.importer;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.ZenlerixApp;

/**
 * Keeps one process-wide instance; its app field is populated only from a ZenlerixApp context.
 */
public final class USBImporter_
    extends USBImporter
{

    private static USBImporter_ instance_;

    private Context context_;

    private USBImporter_(Context context) {
        context_ = context;
    }

    public static USBImporter_ getInstance_(Context context) {
        // The null check is unsynchronized, so two threads calling this for the first time could
        // each create an instance.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new USBImporter_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Because getInstance_ passes the application context, this holds only when ZenlerixApp is
        // the application class.
        if (context_ instanceof ZenlerixApp) {
            app = ((ZenlerixApp) context_);
        } else {
            Log.w("USBImporter_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext ZenlerixApp won't be populated");
        }
    }

    @Override
    public void Restore(final eStorageType type, final String wallet, final String filename, final ImporterCallback cb) {
        // Restore runs on a background thread, so the callback fires on that thread, not the
        // caller's.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    USBImporter_.super.Restore(type, wallet, filename, cb);
                } catch (final Throwable e) {
                    // Uncaught throwables go to the default handler, which normally ends the
                    // process.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
