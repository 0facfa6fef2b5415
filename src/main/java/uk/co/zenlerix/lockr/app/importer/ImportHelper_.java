package uk.co.zenlerix.lockr.app.importer;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * A process-wide singleton holding the application context, so it never keeps an activity alive.
 */
public final class ImportHelper_
    extends ImportHelper
{

    private Context context_;
    private static ImportHelper_ instance_;

    private ImportHelper_(Context context) {
        context_ = context;
    }

    public static ImportHelper_ getInstance_(Context context) {
        // This check is not synchronised; first access is expected to come from a single thread.
        if (instance_ == null) {
            // A null notifier keeps listener registrations during construction off any activity
            // that is currently being built.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ImportHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        clientKPS = KPSImporter_.getInstance_(context_);
        clientUSB = USBImporter_.getInstance_(context_);
    }

    @Override
    public void ActivityWasReset(final View.OnClickListener event) {
        // Runs on a background thread, because the Dropbox list fetch must not block the UI;
        // errors go to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ImportHelper_.super.ActivityWasReset(event);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void BuildDriveFileList(final String accountEmail) {
        // Drive queries block, so the list is built off the main thread and delivered through the
        // event bus.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ImportHelper_.super.BuildDriveFileList(accountEmail);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
