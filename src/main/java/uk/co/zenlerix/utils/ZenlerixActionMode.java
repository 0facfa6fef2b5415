package uk.co.zenlerix.utils;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import uk.co.zenlerix.lockr.R;

/**
 * A second contextual bar (the "paste" bar), shown over the toolbar while an item is cut or
 * copied. The bar is a Toolbar inflated once from a ViewStub of the activity's layout; the
 * inflated view takes the stub's id, so later instances find it again.
 */
public class ZenlerixActionMode implements Toolbar.OnMenuItemClickListener {

    public interface Callback {
        boolean onCabCreated(ZenlerixActionMode cab, Menu menu);

        void onCabPrepared(ZenlerixActionMode cab, Menu menu);

        boolean onCabFinished(ZenlerixActionMode cab);

        boolean onCabItemClicked(ZenlerixActionMode cab, MenuItem item);
    }

    private final Activity activity;
    private final int stubId;
    private Toolbar toolbar;
    private Callback callback;
    private boolean active = false;

    public ZenlerixActionMode(Activity activity, int stubId) {
        this.activity = activity;
        this.stubId = stubId;
    }

    /**
     * Inflates the bar if needed and shows it. If onCabCreated returns false the bar is not shown.
     */
    public ZenlerixActionMode start(Callback callback) {
        this.callback = callback;

        View view = activity.findViewById(stubId);
        if (view instanceof ViewStub) {
            ViewStub stub = (ViewStub) view;
            if (stub.getLayoutResource() == 0)
                stub.setLayoutResource(R.layout.zenlerix_cab);
            stub.setInflatedId(stubId);
            view = stub.inflate();
        }
        toolbar = (Toolbar) view;

        toolbar.getMenu().clear();
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (callback != null && !callback.onCabCreated(this, toolbar.getMenu())) {
            toolbar.setVisibility(View.GONE);
            return this;
        }

        if (callback != null)
            callback.onCabPrepared(this, toolbar.getMenu());

        active = true;
        toolbar.setVisibility(View.VISIBLE);
        return this;
    }

    public ZenlerixActionMode setTitle(String title) {
        if (toolbar != null)
            toolbar.setTitle(title);
        return this;
    }

    /**
     * Hides the bar once onCabFinished agrees (returns true). Does nothing if it is not showing.
     */
    public void finish() {
        if (!active) return;

        if (callback == null || callback.onCabFinished(this)) {
            active = false;
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return callback != null && callback.onCabItemClicked(this, item);
    }
}
