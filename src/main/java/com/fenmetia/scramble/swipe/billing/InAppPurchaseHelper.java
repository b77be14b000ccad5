/*
 * Wraps a BillingClient: the constructor decrypts the resource key, starts setup and, on success,
 * queries the inventory and posts it to EventHub as 4001. launchPurchase checks for an account, a
 * bound service and billing support before starting the in-app or subscription flow; each refusal
 * posts 4008. A finished purchase gets an order number, is kept in pendingPurchases and announced
 * as 4007. In-app items are then checked by a signed server request, with retries, that
 * BillingManager routes back through handleQueryResult; other types go straight to
 * processPurchase, which posts 4003 and consumes flagged or unknown SKUs.
 */
package com.fenmetia.scramble.swipe.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fenmetia.scramble.swipe.R;
import com.fenmetia.scramble.swipe.network.AccountUtil;
import com.fenmetia.scramble.swipe.network.Crypto;
import com.fenmetia.scramble.swipe.network.EventHub;
import com.fenmetia.scramble.swipe.network.HttpHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseHelper {

    private static boolean reconnectOnSetup = false;

    Context context;
    BillingClient helper;
    String publicKey;
    HttpHelper httpClient;
    boolean setupDone;
    boolean inventoryLoaded;

    /**
     * Built request URL per order number, kept so each retry resends the same signed request.
     */
    SparseArray<String> responses = new SparseArray<String>();
    /**
     * Incremented before use, so the first purchase gets order 1.
     */
    int requestCounter;
    /**
     * Order number to purchase; processPurchase looks purchases up here after verification.
     */
    SparseArray<Purchase> pendingPurchases = new SparseArray<Purchase>();

    public InAppPurchaseHelper(Context ctx, HttpHelper httpClient) {
        context = ctx;
        this.httpClient = httpClient;
        setUp();
    }

    public void dispose() {
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper != null) {
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void launchPurchase(Activity activity, String sku, int iapType) {
        EventHub currentHub = EventHub.getInstance(context);
        if (currentHub == null) {
            return;
        }
        // Without an account, the 4008 message makes BillingManager show the payment-failed
        // dialog.
        if (!AccountUtil.hasAccount(context)){
            currentHub.sendEmptyMessage(4008);
            return;
        }
        // Returns silently when setup has not bound the billing service.
        if (helper == null || helper.service == null) {
            return;
        }
        switch (iapType){
            case 0:
                try {
                    //inApp
                    int response = helper.service.isBillingSupported(3, context.getPackageName(), "inapp");
                    if (response == 0) {
                        helper.purchasing = true;
                        // Request code 10001 is what comes back through onActivityResult to finish
                        // the flow.
                        helper.launchPurchaseFlow(activity, sku, 10001, purchaseListener, publicKey);
                    } else {
                        currentHub.sendEmptyMessage(4008);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    int response = helper.service.isBillingSupported(3, context.getPackageName(), "subs");
                    if (response == 0) {
                        helper.purchasing = true;
                        helper.launchSubscriptionFlow(activity, sku, 10001, purchaseListener, publicKey);
                    } else {
                        currentHub.sendEmptyMessage(4008);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void setUp() {
        if (helper == null && context != null) {
            // The key comes from resources in encrypted form and is decrypted before the client
            // uses it.
            publicKey = context.getResources().getString(R.string.gp_key);
            publicKey = Crypto.decrypt(publicKey);
            helper = new BillingClient(context, publicKey);
        }
        if (reconnectOnSetup) {
            helper.enableDebugLogging(true);
        }

        helper.startSetup(new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(PurchaseResult purchaseResult) {
                // On failure setupDone stays false, so no inventory query runs and
                // isInventoryLoaded stays false.
                if (!purchaseResult.isSuccess()) {
                    return;
                }
                setupDone = true;
                queryInventory();
            }
        });
    }

    private void onSetupChanged(boolean firstSetup) {
    }

    private void queryInventory() {
        if (!setupDone) {
            return;
        }
        if (helper == null) {
            return;
        }

        helper.queryInventoryAsync(inventoryListener);
    }

    private BillingClient.InventoryListener inventoryListener = new BillingClient.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(PurchaseResult result, Inventory inventory) {
            // Set before the failure checks, so a failed query still makes isInventoryLoaded true
            // while no 4001 event is sent.
            inventoryLoaded = true;
            if (InAppPurchaseHelper.this.helper == null) {
                return;
            }
            if (result.isFailure()) {
                return;
            }

            EventHub currentHub = EventHub.getInstance(context);
            if (currentHub == null) {
                return;
            }

            PurchaseEvent e = new PurchaseEvent();
            e.helper = InAppPurchaseHelper.this;
            e.result = result;
            e.inventory = inventory;
            currentHub.sendEvent(4001, e);

            onSetupChanged(false);
        }
    };

    public boolean isInventoryLoaded() {
        return inventoryLoaded;
    }

    public static class PurchaseEvent {
        public InAppPurchaseHelper helper;
        public PurchaseResult result;
        public Inventory inventory;
    }

    private BillingClient.ConsumeListener consumeListener = new BillingClient.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, PurchaseResult purchaseResult) {
            if (InAppPurchaseHelper.this.helper == null) {
                return;
            }

            purchaseResult.isSuccess();
            onSetupChanged(false);
        }
    };

    private BillingClient.PurchaseListener purchaseListener = new BillingClient.PurchaseListener() {
        @Override
        public void onPurchaseFinished(PurchaseResult result, Purchase purchase) {
            if (InAppPurchaseHelper.this.helper == null) {
                return;
            }

            // A failed or rejected purchase posts nothing and gets no order number.
            if (result.isFailure()) {
                onSetupChanged(false);
                return;
            }

            if (!isPurchaseValid(purchase)) {
                onSetupChanged(false);
                return;
            }

            // Example: the third successful purchase in this helper gets order 3.
            int order = ++requestCounter;
            pendingPurchases.put(order, purchase);

            EventHub currentHub = EventHub.getInstance(context);
            if (currentHub != null) {
                currentHub.sendEvent(4007, purchase);
            }

            // inApp
            if (purchase != null && purchase.getItemType().equals("inapp")) {
                verifyWithServer(purchase, order);
            } else {
                processPurchase(order);
            }
        }
    };

    public boolean isPurchaseValid(Purchase purchase) {
        return true;
    }

    private void processPurchase(int order) {
        Purchase purchase = pendingPurchases.get(order);
        if (purchase == null) {
            return;
        }

        String sku = purchase.getSku();
        EventHub currentHub = EventHub.getInstance(context);
        if (currentHub != null) {
            currentHub.sendEvent(4003, sku);
        }
        // Flagged SKUs are consumed after being reported, which in Play billing lets them be
        // bought again.
        if (WordEntry.isFlagged(sku)) {
            consume(purchase);
        }
        if (!WordEntry.contains(sku)) {
            // this is an unknown sku
            // consume it immediately
            consume(purchase);
        }
    }

    public void consume(Purchase purchase) {
        helper.consumeAsync(purchase, consumeListener);
    }

    private void verifyWithServer(Purchase purchase, int order) {
        String productId = purchase.getSku();
        String rawOrderId = purchase.getOrderId();
        // An empty order id is replaced by fixed text so it is neither dropped from the signature
        // nor missing from the URL.
        String orderId = TextUtils.isEmpty(rawOrderId) ? "default productid" : rawOrderId;
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("aid", AccountUtil.getAid(context));
        params.put("packageName", purchase.getPackageName());
        params.put("orderId", orderId);
        params.put("productId", productId);
        params.put("token", purchase.getToken());
        params.put("gmail", AccountUtil.getGmail(context));
        params.put("price", WordEntry.getMeaning(productId));

        // The TreeMap keeps keys sorted, so the signature covers the pairs in a fixed order; with
        // no signature no request is sent.
        String sign = signParams(params);
        if (TextUtils.isEmpty(sign)) {
            return;
        }

        final String BASE_URL = "http://billing.example/rest/purchases/products";

        // The URL repeats the signed values as alternating name and value entries, followed by the
        // signature.
        String request = HttpHelper.buildUrl(BASE_URL, new String[]{
                "aid", params.get("aid"),
                "packageName", params.get("packageName"),
                "orderId", params.get("orderId"),
                "productId", params.get("productId"),
                "token", params.get("token"),
                "gmail", params.get("gmail"),
                "price", params.get("price"),
                "sign", sign});
        responses.put(order, request);
        sendToServer(order, 0);
    }

    private void sendToServer(int order, int count) {
        String request = responses.get(order);
        if (TextUtils.isEmpty(request)) {
            return;
        }
        try {
            // order in the upper bits, retry count in the low byte
            httpClient.requestInBackground(request, true, true,
                    4002, (order << 8) | count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleQueryResult(Message message) {
        String data = (String) message.obj;
        // Unpacks the int built by sendToServer: 770 >> 8 gives order 3 and 770 & 255 gives count
        // 2.
        final int order = message.arg2 >> 8;
        final int count = message.arg2 & 255;

        int json = message.arg1;
        long RETRY_DELAY = 2000L;
        int SLEEP_SECOND_MAX = 3;
        long delayTime = RETRY_DELAY;

        // With arg1 of 0 or an empty body, nothing is parsed and the default 2000 ms retry
        // applies.
        if (json != 0 && !TextUtils.isEmpty(data)) {
            try {
                JSONObject e = new JSONObject(data);
                JSONObject qrSO = e.optJSONObject("data");
                if (qrSO != null) {
                    // Key names are read as spelled. While pending, the wait is the server's
                    // tryQueryAfter or 2000 ms, whichever is larger: 5000 waits 5000 ms and 500
                    // waits 2000 ms.
                    boolean isResultPendding = qrSO.optBoolean("pedding");
                    if (isResultPendding) {
                        long delay = qrSO.optLong("tryQueryAfter");
                        delayTime = Math.max(RETRY_DELAY, delay);
                    } else {
                        boolean isPaySuccess = qrSO.optBoolean("paySuccess");
                        if (isPaySuccess) {
                            processPurchase(order);
                            // A zero delay stops the retries; a paySuccess of false keeps the 2000
                            // ms delay and retries.
                            delayTime = 0;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The first request has count 0, and a retry is scheduled only while count is below 3, so
        // an order gets at most four requests.
        if (delayTime > 0 && count < SLEEP_SECOND_MAX) {
            EventHub currentHub = EventHub.getInstance(context);
            if (currentHub != null) {
                currentHub.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToServer(order, count + 1);
                    }
                }, delayTime);
            }
        }
    }

    /**
     * Joins every pair with a non-empty name and value as name=value& in key order, then appends
     * client_secret with the decrypted secret and hashes the result with Crypto.digest using
     * "SHA". Example: {a=1, b=""} gives "a=1&client_secret=" followed by the secret.
     */
    private static String signParams(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                sb.append(name);
                sb.append("=");
                sb.append(value);
                sb.append("&");
            }
        }

        String secret = "uxRAUwaMjRjgy4BSEHLxn886KWiNFS2y";
        String clientSecret = Crypto.decrypt(secret);
        String src = sb.append("client_secret").append("=").append(clientSecret).toString();
        return Crypto.digest(src, "SHA");
    }
}
