package uk.co.zenlerix.lockr.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Lazily created process-wide singleton bound to the application context. Image loads are moved to
 * a background thread and view updates back to the UI thread.
 */
public final class Imaging_ extends Imaging {
    private Context context_;

    private static Imaging_ instance_;

    /**
     * The check is not synchronized, so callers are expected to be on one thread.
     */
    public static Imaging_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so a singleton does not
            // hold an Activity.
            instance_ = new Imaging_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private Imaging_(Context context) {
        context_ = context;
    }

    private void init_() {
    }

    @Override
    public void setImage(final ImageView iv, final Bitmap b) {
        // Views may only be touched on the main thread, so calls from background tasks are posted
        // to it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setImage(iv, b);
        }
        else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    Imaging_.super.setImage(iv, b);
                }
            }, 0L);
        }
    }

    @Override
    public void setImageBackground(final ImageView iv, final java.lang.String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "setThumbnailBackground") {
            @Override
            public void execute() {
                try {
                    // Errors go to the default uncaught handler, since the background executor
                    // would otherwise drop them.
                    Imaging_.super.setImageBackground(iv, id);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                            e);
                }
            }
        });
    }

    @Override
    public void setThumbnailBackground(final ImageView iv, final java.lang.String id,
            final boolean useThumb) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "setThumbnailBackground") {
            @Override
            public void execute() {
                try {
                    Imaging_.super.setThumbnailBackground(iv, id, useThumb);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                            e);
                }
            }
        });
    }

}
