package uk.co.zenlerix.lockr.app.login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

/**
 * Subclass that inflates the pin layout into this view, binds its children and wires the keypad
 * buttons to the set-up handlers.
 */
public final class PinPassword_ extends PinPassword implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Use build rather than the constructors, since only build forces inflation and binding before
     * the view is returned.
     */
    public static PinPassword build(Context context) {
        final PinPassword_ instance = new PinPassword_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static PinPassword build(Context context, AttributeSet attrs) {
        final PinPassword_ instance = new PinPassword_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public PinPassword_(Context context) {
        super(context);
        init_();
    }

    public PinPassword_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflation runs once; later onFinishInflate calls only reach the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.password_pin, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only long enough to register, then restores the previous
        // one for other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * txtIce is not bound here, as PinPassword has no such field; the same layout is shared with
     * the login view.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        txtInfo = (TextSwitcher) hasViews.internalFindViewById(R.id.txtInfo);
        pinMask = (LinearLayout) hasViews.internalFindViewById(R.id.PinMask);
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
                    PinPassword_.this.Number(view);
                }
            });
        }
        if (view_Pin0 != null) {
            view_Pin0.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPassword_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin1 != null) {
            view_Pin1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPassword_.this.Number(view);
                }
            });
        }
        if (view_Pin1 != null) {
            view_Pin1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPassword_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin2 != null) {
            view_Pin2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPassword_.this.Number(view);
                }
            });
        }
        if (view_Pin2 != null) {
            view_Pin2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPassword_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin3 != null) {
            view_Pin3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPassword_.this.Number(view);
                }
            });
        }
        if (view_Pin3 != null) {
            view_Pin3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPassword_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin4 != null) {
            view_Pin4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPassword_.this.Number(view);
                }
            });
        }
        if (view_Pin4 != null) {
            view_Pin4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPassword_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin5 != null) {
            view_Pin5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPassword_.this.Number(view);
                }
            });
        }
        if (view_Pin5 != null) {
            view_Pin5.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPassword_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin6 != null) {
            view_Pin6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPassword_.this.Number(view);
                }
            });
        }
        if (view_Pin6 != null) {
            view_Pin6.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPassword_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin7 != null) {
            view_Pin7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPassword_.this.Number(view);
                }
            });
        }
        if (view_Pin7 != null) {
            view_Pin7.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPassword_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin8 != null) {
            view_Pin8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPassword_.this.Number(view);
                }
            });
        }
        if (view_Pin8 != null) {
            view_Pin8.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPassword_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_Pin9 != null) {
            view_Pin9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPassword_.this.Number(view);
                }
            });
        }
        if (view_Pin9 != null) {
            view_Pin9.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PinPassword_.this.LongNumber(view);
                    return true;
                }
            });
        }
        if (view_PinDel != null) {
            view_PinDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPassword_.this.Del(view);
                }
            });
        }
        if (view_PinOK != null) {
            view_PinOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PinPassword_.this.PinOK(view);
                }
            });
        }
        // Must follow the binding above, since AfterViews clears pinMask and sets text on txtInfo.
        AfterViews();
    }
}
