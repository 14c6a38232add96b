// Stand-in for the Play Store's billing service (a billing service, not rebuilt): product details
// from a small catalogue; a purchase answers unpaid (RESULT_CANCELED) unless a test's own call to
// payNext() made the next one paid, which then stays owned until consumed.
package com.ixsazo.host;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stands in for the Play Store billing service: it looks products up in a catalogue, and its buy
 * intent only records the product. finishPurchase() then acts as the purchase screen and pays only
 * after a call to payNext().
 */
public class PlayStore extends IInAppBillingService.Stub {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final String[][] CATALOGUE = {
            {"gem_100", "inapp", "$0.99"}, {"gem_500", "inapp", "$4.99"}, {"vip_month", "subs", "$9.99"}};
    private final Context context;
    private final Map<String, String> owned = new LinkedHashMap<>();   // purchaseToken -> purchase data
    private String buyingSku;
    private String buyingPayload;
    private boolean payNext = false;

    public PlayStore(Context context) {
        this.context = context;
    }

    /** For tests only: the next purchase is paid. */
    public synchronized void payNext() {
        payNext = true;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            for (String[] item : CATALOGUE) {
                if (item[0].equals(sku) && item[1].equals(type)) {
                    details.add("{\"productId\":\"" + item[0] + "\",\"type\":\"" + item[1] + "\",\"price\":\"" + item[2] + "\"}");
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buyingSku = sku;
        buyingPayload = developerPayload;
        Intent screen = new Intent(ACTION_PURCHASE);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, 0));
        return answer;
    }

    /** What the store's purchase screen gives back: the result code, its data and the product. */
    public synchronized Object[] finishPurchase() throws Exception {
        Intent data = new Intent();
        if (!payNext || buyingSku == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Object[]{Activity.RESULT_CANCELED, data, buyingSku};
        }
        payNext = false;
        String token = UUID.randomUUID().toString();
        String purchase = new JSONObject().put("orderId", "GPA." + token.substring(0, 8)).put("productId", buyingSku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", token)
                .put("developerPayload", buyingPayload).toString();
        owned.put(token, purchase);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase);
        // The signature is a plain string built from the token, not one signed with the app's key
        // as the real store gives.
        data.putExtra("INAPP_DATA_SIGNATURE", "signature-" + token);
        return new Object[]{Activity.RESULT_OK, data, buyingSku};
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws android.os.RemoteException {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        try {
            for (Map.Entry<String, String> purchase : owned.entrySet()) {
                skus.add(new JSONObject(purchase.getValue()).getString("productId"));
                signatures.add("signature-" + purchase.getKey());
            }
        } catch (Exception e) {
            throw new android.os.RemoteException(e.getMessage());
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    public synchronized int ownedCount() {
        return owned.size();
    }
}
