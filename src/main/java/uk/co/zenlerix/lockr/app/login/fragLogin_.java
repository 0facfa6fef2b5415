package uk.co.zenlerix.lockr.app.login;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/**
 * Subclass of fragLogin that binds its views, click handler, argument and saved state, and runs
 * updateProgress on the UI thread and doWait in the background.
 */
public final class fragLogin_
    extends fragLogin
    implements HasViews, OnViewChangedListener
{

    public static final String WALLET_NAME_ARG = "walletName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one while init_ runs, so
        // registerOnViewChangedListener attaches to it; the previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so walletName and the restored type are already set
        // when the base onCreate sees them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so every lookup in
        // onViewChanged may yield null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is kept; the fraglogin layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fraglogin, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references after the view is destroyed stops a retained fragment from
        // holding on to the old hierarchy until onViewChanged rebinds them.
        contentView_ = null;
        toolbar = null;
        iceToolbar = null;
        walletToolbar = null;
        toolbarCollapse = null;
        appbar = null;
        nest = null;
        login = null;
        loginUI = null;
        wait = null;
        waitUntil = null;
        imgFingerprint = null;
        txtIce = null;
        flipper = null;
        iceloginUI = null;
        iceLoginToolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the fields and listeners, then calls CallAfterViews, so the base class sees a
        // fully bound view only after onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static fragLogin_.FragmentBuilder_ builder() {
        return new fragLogin_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        iceToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.iceToolbar));
        walletToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.walletToolbar));
        toolbarCollapse = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.toolbarCollapse));
        appbar = ((AppBarLayout) hasViews.internalFindViewById(R.id.appbar));
        nest = ((NestedScrollView) hasViews.internalFindViewById(R.id.nest));
        login = ((LinearLayout) hasViews.internalFindViewById(R.id.login));
        loginUI = ((FrameLayout) hasViews.internalFindViewById(R.id.loginUI));
        wait = ((LinearLayout) hasViews.internalFindViewById(R.id.wait));
        waitUntil = ((TextView) hasViews.internalFindViewById(R.id.waitUntil));
        imgFingerprint = ((ImageView) hasViews.internalFindViewById(R.id.imgFingerprint));
        txtIce = ((TextView) hasViews.internalFindViewById(R.id.txtIce));
        flipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.flipper));
        iceloginUI = ((FrameLayout) hasViews.internalFindViewById(R.id.iceloginUI));
        iceLoginToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.iceLoginToolbar));
        {
            View view = hasViews.internalFindViewById(R.id.txtIce);
            // txtIce may be absent from the layout; the click handler is attached only when the
            // view exists.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        fragLogin_.this.LogInAsIce();
                    }

                }
                );
            }
        }
        CallAfterViews();
    }

    /**
     * walletName keeps its default when there are no arguments or the key is missing.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("walletName")) {
                walletName = args_.getString("walletName");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only type survives recreation; it is written as a Serializable and cast back in
        // restoreSavedInstanceState_.
        outState.putSerializable("type", type);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh start has no bundle, so type keeps its default.
        if (savedInstanceState == null) {
            return ;
        }
        type = ((ePasswordType) savedInstanceState.getSerializable("type"));
    }

    @Override
    void updateProgress(final String seconds) {
        // Posted to the UI thread with no delay so the base method can touch views even when
        // called from the waitLoop background task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                fragLogin_.super.updateProgress(seconds);
            }

        }
        , 0);
    }

    @Override
    void doWait(final Calendar c) {
        // Runs the base doWait on a background task with id "waitLoop" and no delay, keeping the
        // wait off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("waitLoop", 0, "") {


            @Override
            public void execute() {
                try {
                    fragLogin_.super.doWait(c);
                } catch (Throwable e) {
                    // Hands any failure to the default uncaught-exception handler rather than
                    // letting it vanish on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<fragLogin_.FragmentBuilder_, fragLogin>
    {


        public fragLogin build() {
            fragLogin_ fragment_ = new fragLogin_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the name under the same key that injectFragmentArguments_ reads.
         */
        public fragLogin_.FragmentBuilder_ walletName(String walletName) {
            args.putString("walletName", walletName);
            return this;
        }

    }

}
