// Stand-in for the AdMob banner view (not served here): an empty FrameLayout; loading "succeeds" at once and tells the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean paused;
    private boolean destroyed;
    private boolean loadPending;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdListener getAdListener() {
        return listener;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** The load completes on the main thread; the listener set by then hears onAdLoaded. */
    public void loadAd(AdRequest request) {
        if (destroyed) return;
        loadPending = true;
        if (!paused) postLoaded();
    }

    /** A load requested while paused completes now. */
    public void resume() {
        paused = false;
        if (loadPending) postLoaded();
    }

    /** Stops completing loads until resume. */
    public void pause() {
        paused = true;
    }

    /** No callbacks after this. */
    public void destroy() {
        destroyed = true;
        loadPending = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void postLoaded() {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || paused || !loadPending) return;
                loadPending = false;
                AdListener l = listener;
                if (l != null) l.onAdLoaded();
            }
        });
    }
}
