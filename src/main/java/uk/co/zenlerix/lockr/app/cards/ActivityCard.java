package uk.co.zenlerix.lockr.app.cards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.SupportFloatingActionsButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.AppBarEX;
import uk.co.zenlerix.lockr.app.dialogs.dialogEditField;
import uk.co.zenlerix.lockr.app.dialogs.dialogEditItem;
import uk.co.zenlerix.lockr.app.dialogs.dialogIconChooser;
import uk.co.zenlerix.lockr.app.dialogs.dialogPasswordGenerator;
import uk.co.zenlerix.lockr.common.TimeOutActivity;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.DataProvider.eMode;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;

/**
 * The card screen: a collapsing app bar with the card's icon as backdrop, fragCard listing the
 * fields, and a button that opens one small button per field type for adding a field. The dialogs
 * fragCard opens report back here and are passed on to it. The result (request CARD_CLOSED) is
 * always RESULT_OK with "DELETED" and "CARDID", so ActivityFolders can refresh or remove the card.
 */
@SuppressLint("Registered")
public class ActivityCard extends TimeOutActivity implements fragCard.Callbacks, dialogEditField.Callbacks,
        dialogPasswordGenerator.Callbacks, dialogEditItem.Callbacks, dialogIconChooser.Callbacks {

    public static final int CARD_CLOSED = 8192;

    private static final String EXTRA_WALLET_NAME = "walletName";
    private static final String EXTRA_CARD_ID = "cardID";
    private static final String EXTRA_CARD_NAME = "cardName";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_ICE = "Ice";

    /** The field types on offer, the one nearest the button first. */
    private static final eFieldType[] FIELD_TYPES = {
            eFieldType.TEXT, eFieldType.GENERAL_NUMBER, eFieldType.PHONE_NUMBER, eFieldType.EMAIL_ADDRESS,
            eFieldType.WEB_SITE, eFieldType.FULL_DATE, eFieldType.MONTH_YEAR, eFieldType.ALARM,
            eFieldType.SWITCH, eFieldType.THUMBNAIL, eFieldType.FIELDDIVIDER};

    AppBarEX appbar;
    Toolbar toolbar;
    CollapsingToolbarLayout toolbarCollapse;
    ImageView backdrop;
    SupportFloatingActionsButton fab;
    View fabFieldsHolder;
    LinearLayout fabFields;

    String walletName;
    UUID cardID;
    String cardName;
    eMode mode;
    boolean isIce;

    private boolean deleted = false;

    /**
     * Opens a card for result CARD_CLOSED. options may be null (no shared-element transition).
     */
    public static void Launch(Activity activity, Bundle options, String walletName, SafeItem card, eMode mode, boolean isIce) {
        Intent in = new Intent(activity, ActivityCard.class);
        in.putExtra(EXTRA_WALLET_NAME, walletName);
        in.putExtra(EXTRA_CARD_ID, card.getId());
        in.putExtra(EXTRA_CARD_NAME, card.getName());
        in.putExtra(EXTRA_MODE, mode);
        in.putExtra(EXTRA_ICE, isIce);
        ActivityCompat.startActivityForResult(activity, in, CARD_CLOSED, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_card);

        appbar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        toolbarCollapse = findViewById(R.id.toolbarCollapse);
        backdrop = findViewById(R.id.backdrop);
        fab = findViewById(R.id.fab);
        fabFieldsHolder = findViewById(R.id.fabFieldsHolder);
        fabFields = findViewById(R.id.fabFields);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            walletName = extras.getString(EXTRA_WALLET_NAME);
            cardID = (UUID) extras.getSerializable(EXTRA_CARD_ID);
            cardName = extras.getString(EXTRA_CARD_NAME);
            mode = (eMode) extras.getSerializable(EXTRA_MODE);
            isIce = extras.getBoolean(EXTRA_ICE);
        }

        if (Wallet.Current() == null || cardID == null) {
            Utils.Logout(this, 0);
            return;
        }

        toolbar.setTitle(cardName);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
        toolbarCollapse.setTitle(cardName);

        if (ZenlerixApp.prefs.AutoCollapseHeaders().get())
            appbar.setExpanded(false, false);

        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragCard frag = getCard();
                if (!isIce && frag != null)
                    frag.BarIconClick();
            }
        });

        SetupFab();

        if (savedInstanceState == null) {
            fragCard frag = fragCard_.builder().cardID(cardID).mode(mode).walletName(walletName).Ice(isIce).cardName(cardName).build();
            getSupportFragmentManager().beginTransaction().replace(R.id.centerFrame, frag, fragCard.TAG).commit();
        }

        SetCardResult();

        // Read by ActivityFolders to reopen this card when the last folder stack is restored.
        ZenlerixApp.devicePrefs.LastCardViewed().put(cardID.toString());
    }

    /**
     * fragCard shows the button after resuming (not for ICE users). ICE users cannot add fields,
     * so the button is taken out of the layout; fragCard's show() calls then reach nothing.
     */
    private void SetupFab() {
        fab.hide(false);

        if (isIce) {
            ((ViewGroup) fab.getParent()).removeView(fab);
            return;
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabFieldsHolder.getVisibility() == View.VISIBLE)
                    CloseFieldMenu();
                else
                    OpenFieldMenu();
            }
        });

        // Rows are stacked upwards from the button, so the first type ends up at the bottom.
        LayoutInflater inflater = getLayoutInflater();
        for (final eFieldType type : FIELD_TYPES) {
            View row = inflater.inflate(R.layout.card_field_button, fabFields, false);
            ((TextView) row.findViewById(R.id.label)).setText(type.getResourceID());
            FloatingActionButton button = row.findViewById(R.id.button);
            button.setImageResource(type.getIconID());

            View.OnClickListener add = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddField(type);
                }
            };
            row.setOnClickListener(add);
            button.setOnClickListener(add);
            fabFields.addView(row, 0);
        }
    }

    private void OpenFieldMenu() {
        fabFieldsHolder.setVisibility(View.VISIBLE);
        fab.animate().rotation(45f).setDuration(200).start();
    }

    private void CloseFieldMenu() {
        fabFieldsHolder.setVisibility(View.GONE);
        fab.animate().rotation(0f).setDuration(200).start();
    }

    private void AddField(eFieldType type) {
        CloseFieldMenu();
        fragCard frag = getCard();
        if (frag != null)
            frag.AddField(type);
    }

    private fragCard getCard() {
        return (fragCard) getSupportFragmentManager().findFragmentById(R.id.centerFrame);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (fabFieldsHolder != null && fabFieldsHolder.getVisibility() == View.VISIBLE) {
            CloseFieldMenu();
            return;
        }

        // Closed on purpose, so it is not reopened at the next login.
        ZenlerixApp.devicePrefs.LastCardViewed().put("");
        super.onBackPressed();
    }

    /**
     * Set as soon as the card is open and again when it is deleted, so every way out (back, up,
     * delete, a card that no longer exists) carries it.
     */
    private void SetCardResult() {
        Intent data = new Intent();
        data.putExtra("DELETED", deleted);
        data.putExtra("CARDID", cardID);
        setResult(RESULT_OK, data);
    }

    // region fragCard.Callbacks

    /**
     * The folder list deletes the card (with its undo snackbar) when it gets DELETED back.
     */
    @Override
    public void CardDeleted(UUID cardId) {
        deleted = true;
        SetCardResult();
        ZenlerixApp.devicePrefs.LastCardViewed().put("");
        finish();
    }

    @Override
    public CollapsingToolbarLayout getToolbar() {
        return toolbarCollapse;
    }

    @Override
    public ImageView getBackdrop() {
        return backdrop;
    }

    @Override
    public SupportFloatingActionsButton getFab() {
        return fab;
    }

    @Override
    public AppBarEX getAppbar() {
        return appbar;
    }

    /**
     * The card screen has no drawers.
     */
    @Override
    public void setLockDrawers(boolean lock) {
    }

    // endregion

    // region Dialog callbacks

    /**
     * dialogEditField (position of the field, -2 for a new one) and dialogPasswordGenerator.
     */
    @Override
    public void UpdateItem(SafeItem item, int position) {
        fragCard frag = getCard();
        if (frag != null)
            frag.UpdateItem(item, position);
    }

    /**
     * dialogEditItem renamed the card: fragCard saves it and sets the title.
     */
    @Override
    public void UpdateItem(SafeItem item) {
        cardName = item.getName();
        toolbar.setTitle(cardName);
        fragCard frag = getCard();
        if (frag != null)
            frag.UpdateItem(item, -1);
    }

    @Override
    public void IconChosen(UUID safeItem, UUID selected) {
        SafeItem card = SafeItem.get(safeItem);
        if (card == null || selected == null)
            return;

        card.setImageId(selected);
        card.Save();

        fragCard frag = getCard();
        if (frag != null)
            frag.UpdateIcon(card);
    }

    // endregion
}
