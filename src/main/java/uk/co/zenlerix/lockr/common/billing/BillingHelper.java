package uk.co.zenlerix.lockr.common.billing;

import android.app.Activity;

import com.google.a.a.a.a.a.a;
import com.google.android.gms.common.b;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Encryption;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.comms.RestClient;

public class BillingHelper extends IabHelper {
    private final static String TAG = BillingHelper.class.getSimpleName();

    public static final int GOOGLE_PLAY_PURCHASE = 1001;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 8192;

    public final static int PURCHASESTATE_PURCHASED = 0;
    public final static int PURCHASESTATE_CANCELLED = 1;
    public final static int PURCHASESTATE_REFUNDED  = 2;

    public final static String skuLicense = "lockrz_license_v1";

    public final static int CurrentRegisterIndex = 4;

    private Inventory _inventory = null;
    private boolean registered = false;

    public BillingHelper()
    {
        super(getBase64Key());
    }

    public void setInventory(Inventory inventory) {
        _inventory = inventory;
        ZenlerixApp.billingHelper.RegisterLicense();
    }

    public Inventory getInventory(){
        return _inventory;
    }

    public void queryInventoryAsync(List<String> moreSkus, IabHelper.QueryInventoryFinishedListener listener){
        queryInventoryAsync(true, moreSkus, listener);
    }

    public boolean isBusy() { return mAsyncInProgress; }

    public boolean isSetUp (){ return mSetupDone;}

    public boolean hasInventory() { return (_inventory != null);}

    public boolean isConnected() { return (mService != null);}

    public boolean isLicensePurchased(){
        if (!hasInventory()) {
            Log.w(TAG, "Err on the side of caution, Assume licensed");
            return true;    // Err on the side of caution
        }

        if (ZenlerixApp.prefs.PGP().get() > 0) {
            Calendar expDate = Calendar.getInstance();
            expDate.setTimeInMillis(ZenlerixApp.prefs.PGP().get());
            Calendar today = Calendar.getInstance();
            if (today.before(expDate)) return true;
        }

        ZenlerixApp.prefs.PGP().put(0L);

        Purchase purchase = _inventory.getPurchase(skuLicense);

        boolean retval = purchase != null && purchase.getPurchaseState() == PURCHASESTATE_PURCHASED;
        Log.w(TAG, "License Purchased : " + String.valueOf(retval));
        return retval;
    }

    public Purchase getPurchaseInfo(){
        if (!hasInventory()) return null;
        return _inventory.getPurchase(skuLicense);
    }

    public String getPrice(String sku) {
        try {
            return _inventory.getSkuDetails(sku).getPrice();
        } catch (Exception e) {
            a.a(e);
            return "Unknown";
        }
    }


    public static String getBase64Key() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv9jHwBjMQQV4SWGYZLyrvYr0CwCbyzOFWtLbHm9Jd1SOsOA3X2H2azwXkdaNirSt8gBy5Xt67UX45rdeSXxfq05qJvmjrL5wBKqDtDcHelRDOOgRdnJTicG8x6OlIInxIc7q7aYSDZnglVm6F6HuYY8iL0Hl1wxmLyqV2rJuMDy2tnd5wk0hurwZsJZbMQ6vzpE760QMECS5uf5SNCIY1HR2cAqs6xd4b5F/x/7fOtnPIRJapse2E1dGDgx0w3KvLulb7IApPoHr1KCTjU3TXZzdfbtBkBUOCdz/LDDzLIVaWzNUbn519EJtSu8adYCcQRpYNKBWEBagI9/y2lLfHwIDAQAB";
    }

    public void RegisterLicense(){
        if (registered) return;
        registered = true;

        Log.d(TAG, "Register License");
        if (!isLicensePurchased()) return;
        if (ZenlerixApp.devicePrefs.RegisterIndex().get() > CurrentRegisterIndex) return;
        if (!hasInventory()) return;
        if (ZenlerixApp.prefs.LicenseOwner().get().equals("")) return;
        if (ZenlerixApp.prefs.LicenseOwnerName().get().equals("")) return;

        Purchase purchase = getPurchaseInfo();
        if (purchase == null) return;
        try {
            RestClient client = new RestClient("register");
            client.AddHeader("email", ZenlerixApp.prefs.LicenseOwner().get());
            client.AddHeader("name", ZenlerixApp.prefs.LicenseOwnerName().get());
            client.AddHeader("app", "LOK");
            client.AddHeader("sku", skuLicense);
            client.AddHeader("version", "1.0.40");

            client.AddHeader("uuid", String.valueOf(purchase.getDeveloperPayload().equals("") ? (Object) UUID.fromString("99999999-9999-9999-9999-999999999999") : (Object) purchase.getDeveloperPayload()));
            client.AddHeader("oid", purchase.getOrderId().equals("") ? "PROMO" : purchase.getOrderId());
            client.AddHeader("signature", purchase.getSignature());
            client.AddHeader("purchaseDate", String.valueOf(purchase.getPurchaseTime()));
            RestClient.restResponse result = client.executeGet();

            if (result.responseCode != 200) return;

            String response = result.response;

            if (response.startsWith("ERROR")) return;

            try {
                String decrypted = Encryption.getSystem().decrypt(response);
                JSONObject logparser = new JSONObject(decrypted);
                Calendar purchaseDate = Utils.JsonDate(String.valueOf(logparser.get("PurchaseDate")));
                ZenlerixApp.prefs.PurchaseDate().put(purchaseDate.getTimeInMillis());
                ZenlerixApp.devicePrefs.RegisterIndex().put(CurrentRegisterIndex + 1);
            } catch (Exception e) {
                a.a(e);
            }
        } catch (Exception e) {
            a.a(e);
            Log.e(TAG, "Register License Error " + e.getMessage());
        }
    }

    static public boolean checkPlayServices(Activity activity) {
        b googleAPI = b.a();
        int result = googleAPI.a(activity);
        if (result != 0) {
            if (googleAPI.a(result)) {
                googleAPI.a(activity, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else {
                ZenlerixApp.getInstance().Toast(String.format(activity.getString(R.string.PlayServicesError), result));
            }
            return false;
        }
        return true;
    }

    public boolean isDisposed(){
        return mDisposed;
    }

    /** How long a trial runs from the day it is started (fragSignIn): 30 days, in milliseconds. */
    public static final long TRIAL_LENGTH = 30L * 24 * 60 * 60 * 1000;

    public static boolean isTrialExpired(){
        Long exp = ZenlerixApp.prefs.Exp().get();
        Calendar expDate = Calendar.getInstance();
        expDate.setTimeInMillis(exp);
        return Calendar.getInstance().after(expDate) && exp > 0;
    }
}
