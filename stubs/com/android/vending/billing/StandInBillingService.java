// Stand-in for the Play Store's in-app billing service (not on this host): a plain in-process binder
// that answers billing supported, owns NO purchase, gives each asked SKU a price and ends every purchase
// flow unpaid (user cancelled). Only a test's own call to addOwnedPurchase gives it a purchase, with the
// purchase data and signature that test supplies; the app still checks that signature with its own key.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String PRICE = "\u00a32.99";
    private static final long PRICE_MICROS = 2990000L;
    private static final String CURRENCY = "GBP";

    private static final ArrayList<String> ownedSkus = new ArrayList<>();
    private static final ArrayList<String> ownedData = new ArrayList<>();
    private static final ArrayList<String> ownedSignatures = new ArrayList<>();

    /** For tests only: the store will report this in-app purchase as owned. */
    public static synchronized void addOwnedPurchase(String sku, String purchaseData, String signature) {
        ownedSkus.add(sku);
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    /** For tests only: back to owning nothing. */
    public static synchronized void clearOwnedPurchases() {
        ownedSkus.clear();
        ownedData.clear();
        ownedSignatures.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return (apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> asked = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (asked == null) {
            answer.putInt("RESPONSE_CODE", 5); // developer error: no ITEM_ID_LIST
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : asked) {
                JSONObject o = new JSONObject();
                o.put("productId", sku);
                o.put("type", type);
                o.put("price", PRICE);
                o.put("price_amount_micros", PRICE_MICROS);
                o.put("price_currency_code", CURRENCY);
                o.put("title", sku);
                o.put("description", "");
                details.add(o.toString());
            }
        } catch (JSONException e) {
            answer.putInt("RESPONSE_CODE", 6);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // No payment can be made here: the flow ends as if the user cancelled it.
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        boolean inapp = ITEM_TYPE_INAPP.equals(type);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", inapp ? new ArrayList<>(ownedSkus) : new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", inapp ? new ArrayList<>(ownedData) : new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", inapp ? new ArrayList<>(ownedSignatures) : new ArrayList<String>());
        return answer;
    }
}
