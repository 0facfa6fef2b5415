package uk.co.zenlerix.lockr.app.login.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

@SuppressLint("ViewConstructor")
public final class PinPasswordLogin_ extends PinPasswordLogin implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Use this rather than the constructor: it forces the inflation, binding and AfterViews that a
     * bare constructor skips.
     */
    public static PinPasswordLogin build(Context context, String walletName) {
        final PinPasswordLogin_ instance = new PinPasswordLogin_(context, walletName);
        instance.onFinishInflate();
        return instance;
    }

    public PinPasswordLogin_(Context context, String walletName) {
        super(context, walletName);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once, though onFinishInflate may be called by build and
        // again by the framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.password_pin, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view with its own notifier and then restores the previous global one, so
        // other views being built are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Binds fields and buttons by id; a missing button is skipped, but txtInfo and pinMask must
     * exist, since AfterViews uses them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        txtInfo = (TextSwitcher) hasViews.internalFindViewById(R.id.txtInfo);
        pinMask = (LinearLayout) hasViews.internalFindViewById(R.id.PinMask);
        txtIce = (TextView) hasViews.internalFindViewById(R.id.txtIce);
        View view_Pin0 = hasViews.internalFindViewById(R.id.Pin0);
        View view_Pin1 = hasViews.internalFindViewById(R.id.Pin1);
        View view_Pin2 = hasViews.internalFindViewById(R.id.Pin2);
        View view_Pin3 = hasViews.internalFindViewById(R.id.Pin3);
        View view_Pin4 = hasViews.internalFindViewById(R.id.Pin4);
        View view_Pin5 = hasViews.internalFindViewById(R.id.Pin5);
        View view_Pin6 = hasViews.internalFindViewById(R.id.Pin6);
        View view_Pin7 = hasViews.internalFindViewById(R.id.Pin7);
        View view_Pin8 = hasViews.internalFindViewById(R.id.Pin8);
        View view_Pin9 = hasViews.internalFindViewById(R.id.Pin9);
        View view_PinDel = hasViews.internalFindViewById(R.id.PinDel);
        View view_PinOK = hasViews.internalFindViewById(R.id.PinOK);

        if (view_Pin0 != null) {
            view_Pin0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.Number(view);
                }
            });
        }
        if (view_Pin0 != null) {
            view_Pin0.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPasswordLogin_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin1 != null) {
            view_Pin1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.Number(view);
                }
            });
        }
        if (view_Pin1 != null) {
            view_Pin1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPasswordLogin_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin2 != null) {
            view_Pin2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.Number(view);
                }
            });
        }
        if (view_Pin2 != null) {
            view_Pin2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPasswordLogin_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin3 != null) {
            view_Pin3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.Number(view);
                }
            });
        }
        if (view_Pin3 != null) {
            view_Pin3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPasswordLogin_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin4 != null) {
            view_Pin4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.Number(view);
                }
            });
        }
        if (view_Pin4 != null) {
            view_Pin4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPasswordLogin_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin5 != null) {
            view_Pin5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.Number(view);
                }
            });
        }
        if (view_Pin5 != null) {
            view_Pin5.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPasswordLogin_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin6 != null) {
            view_Pin6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.Number(view);
                }
            });
        }
        if (view_Pin6 != null) {
            view_Pin6.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPasswordLogin_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin7 != null) {
            view_Pin7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.Number(view);
                }
            });
        }
        if (view_Pin7 != null) {
            view_Pin7.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPasswordLogin_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin8 != null) {
            view_Pin8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.Number(view);
                }
            });
        }
        if (view_Pin8 != null) {
            view_Pin8.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPasswordLogin_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin9 != null) {
            view_Pin9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.Number(view);
                }
            });
        }
        if (view_Pin9 != null) {
            view_Pin9.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPasswordLogin_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_PinDel != null) {
            view_PinDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.Del(view);
                }
            });
        }
        if (view_PinOK != null) {
            view_PinOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPasswordLogin_.this.PinOK(view);
                }
            });
        }
        // Called last, once the fields are bound, because AfterViews dereferences txtInfo and
        // pinMask.
        AfterViews();
    }
}
