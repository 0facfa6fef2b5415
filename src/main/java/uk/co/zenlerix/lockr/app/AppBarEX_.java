package uk.co.zenlerix.lockr.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppBarEX_
        extends AppBarEX
        implements HasViews {

    /**
     * Guards against notifying view-change listeners twice when build() and the framework both
     * call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public AppBarEX_(Context context) {
        super(context);
        init_();
    }

    public AppBarEX_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * The caller gets a view that is already finished, as if it had been inflated from a layout.
     */
    public static AppBarEX build(Context context) {
        AppBarEX_ instance = new AppBarEX_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in and straight back out; no listeners are registered in
        // between.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static AppBarEX build(Context context, AttributeSet attrs) {
        AppBarEX_ instance = new AppBarEX_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
