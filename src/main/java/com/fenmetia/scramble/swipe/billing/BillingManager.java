/*
 * Tracks which SKUs in WordEntry are owned by merging answers from the store inventory, completed
 * purchases and a local PurchaseStorage file, and reports each result through eventLogger. Work is
 * driven by handleMessage: message 1 creates InAppPurchaseHelper, whose inventory comes back as
 * 4001, server verification replies as 4002 and verified purchases as 4003. init must run first,
 * because it creates the statistics uploader, HTTP client and store that these handlers use. If
 * the inventory has not loaded ten seconds after billing starts, the locally stored state is
 * reported instead.
 */
package com.fenmetia.scramble.swipe.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.fenmetia.scramble.swipe.R;
import com.fenmetia.scramble.swipe.network.BillingHelper;
import com.fenmetia.scramble.swipe.network.EventHub;
import com.fenmetia.scramble.swipe.network.HttpHelper;
import com.fenmetia.scramble.swipe.network.PurchaseStorage;
import com.fenmetia.scramble.swipe.statistics.StatisticsUploader;

import java.util.HashMap;
import java.util.List;

public class BillingManager extends BillingHelper {

    /**
     * Set by startBilling; until then applySkuResult never writes to the local store.
     */
    private boolean storeReady;
    /**
     * SKU to owned flag, kept in memory; an entry only ever goes from false to true, because new
     * values are OR-ed with the stored one.
     */
    private HashMap<String, Boolean> purchasedSkus;
    private PurchaseStorage purchaseStore;
    /**
     * Latest store inventory, used by message 4012 to find the purchase to consume; null until the
     * first 4001 arrives.
     */
    private Inventory lastInventory = null;
    private InAppPurchaseHelper purchaseHelper;
    private HttpHelper httpClient;
    private StatisticsUploader statisticsUploader;

    private AlertDialog payFailDialog;

    public BillingManager() {
        purchasedSkus = new HashMap<String, Boolean>();
    }

    @Override
    protected void init() {
        statisticsUploader = StatisticsUploader.getInstance(context);
        EventHub hub = EventHub.getInstance(context);
        httpClient = new HttpHelper(hub);
        purchaseStore = new PurchaseStorage(context, hub, "900913.dat",
                "", 0);
    }

    @Override
    public boolean handleMessage(Activity activity, Message msg) {
        switch (msg.what) {
            case 1:
                // Only arg1 of 0 starts billing; any other value is still reported as handled.
                if (msg.arg1 == 0) {
                    startBilling(activity);
                }
                return true;

            case 2:
                return true;

            case 14:
                if (purchaseHelper != null) {
                    // Passes the request code, result code and Intent from arg1, arg2 and obj to
                    // the helper, so the purchase flow launched with request code 10001 can
                    // finish.
                    purchaseHelper.onActivityResult(msg.arg1, msg.arg2, (Intent) msg.obj);
                }
                return true;

            case 4001:
                onInventoryReceived((InAppPurchaseHelper.PurchaseEvent) msg.obj);
                return true;

            case 4002:
                if (purchaseHelper != null) {
                    purchaseHelper.handleQueryResult(msg);
                }
                return true;

            case 4003: {
                String sku = (String) msg.obj;
                // Sent by processPurchase with the bought SKU; call method 2 marks a
                // store-confirmed result that is persisted.
                applySkuResult(WordEntry.indexOf(sku), true, 2, sku);
                return true;
            }

            case 4004:
                if (purchaseHelper != null) {
                    String svrOrderId = (String) msg.obj;
                    // obj carries the SKU handed to launchPurchase and arg2 picks the flow: 0 for
                    // in-app, 1 for subscription, anything else does nothing.
                    int iapType = msg.arg2;
                    Log.d("billing", "Android 开始内购: sku = " + svrOrderId + iapType);
                    purchaseHelper.launchPurchase(context, svrOrderId, iapType);
                }
                return true;
            case 4007:
                Purchase purchase = (Purchase) msg.obj;
                // Posted by the purchase listener right after a successful purchase, before server
                // verification; "inapp" is reported as "1" and any other type as "2".
                String iapType = purchase.itemType.equals("inapp") ? "1" : "2";
                statisticsUploader.upload101Statistics("word_pay_buy",
                        "", "", WordEntry.indexOf(purchase.getSku()),true);
                statisticsUploader.upload59Statistics(purchase.getSku(),"j005", "1", purchase.getOrderId(), iapType);
                return true;

            case 4008:
                showPayFailDialog();
                return true;
            case 4006:
                int index = msg.arg1;
                // A negative index means the SKU is not in WordEntry and arrives as a string in
                // obj. Call method 1 never updates the map or the store, so this only reports the
                // merged state.
                if (index < 0) {
                    String outSku = (String) msg.obj;
                    applySkuResult(-1, false, 1, outSku);
                } else {
                    notifySku(index, false, 1);
                }
                return true;
            case 4012:
                // Nothing is consumed before an inventory has arrived or when it holds no purchase
                // for that SKU.
                Purchase owned = lastInventory == null ? null : lastInventory.getPurchase((String) msg.obj);
                if (purchaseHelper != null && owned != null) {
                    purchaseHelper.consume(owned);
                }
                return true;

            default:
                return false;
        }
    }


    @Override
    public void release() {
        if (purchaseHelper != null) {
            purchaseHelper.dispose();
            // Clearing the field lets a later message 1 build a fresh helper.
            purchaseHelper = null;
        }
    }

    private void startBilling(Activity activity) {
        if (purchaseHelper == null) {
            purchaseHelper = new InAppPurchaseHelper(activity, httpClient);
        }

        // Set before the store answers, so any result that passes the gate in applySkuResult is
        // also saved locally.
        storeReady = true;

        EventHub currentHub = EventHub.getInstance(activity);
        if (currentHub == null) {
            return;
        }

        // fall back to the locally stored purchase state if the store has not answered in time
        currentHub.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only call method 0 gets past the readiness gate in applySkuResult, so this
                // fallback is the one path that reports while the inventory is missing.
                if (isBillingReady()) {
                    return;
                }
                for (int i = 0; i < WordEntry.count(); ++i) {
                    String sku = WordEntry.getWord(i);
                    boolean isPurchased = purchaseStore.isPurchased(sku);
                    notifySku(i, isPurchased, 0);
                }
            }
        }, 1000 * 10);
    }

    private void onInventoryReceived(InAppPurchaseHelper.PurchaseEvent e) {
        lastInventory = e.inventory;
        List<String> owned = lastInventory.getPurchasedSkus();
        // Each known SKU found is removed from the owned list, so what remains afterwards are
        // owned SKUs outside WordEntry. Example: owned [a, x] with WordEntry [a, b] reports a true
        // and b false, then x as an unknown SKU.
        for (int i = 0; i < WordEntry.count(); i++) {
            String sku = WordEntry.getWord(i);
            boolean purchased = owned.contains(sku);
            if (purchased) {
                owned.remove(sku);
            }
            notifySku(i, purchased, 2);
        }

        if (owned.size() > 0) {
            for (String sku : owned) {
                applySkuResult(-1, true, 2, sku);
            }
        }
    }

    private void notifySku(int index, boolean purchased, int callMethod) {
        applySkuResult(index, purchased, callMethod, "");
    }

    private void applySkuResult(int index, boolean purchased, int callMethod, String unknownSku) {
        // Unknown SKUs use the passed string; notifySku passes an empty one and always a valid
        // index.
        String sku = (index >= 0) ? WordEntry.getWord(index) : unknownSku;
        boolean wasPurchased = false;

        Boolean v = purchasedSkus.get(sku);
        if (v != null) wasPurchased = v.booleanValue();
        // A new false never clears an earlier true: if a SKU was stored as owned, a later 4006
        // still reports it owned.
        purchased = purchased | wasPurchased;

        if (callMethod != 1) {
            purchasedSkus.put(sku, purchased);
        }

        // Until the inventory listener has fired, only the local-store fallback (method 0)
        // continues to storage and logging.
        if (!isBillingReady() && callMethod != 0) {
            return;
        }

        if (callMethod != 1 && storeReady) {
            purchaseStore.setPurchased(sku, purchased);
            purchaseStore.save();
        }

        if (eventLogger != null) {
            Log.d("GameCallbackIAP", "skuID = " + sku + "isPurchased " + purchased + " callSource = " + callMethod);
            SharedPreferences config =
                    context.getSharedPreferences("WordAce", 0);
            long last_time = config.getLong("unsubscribe_recent_time", 0);
            // For an unowned SKU at index 11 the payload gets "|" plus the time saved under
            // unsubscribe_recent_time, or 0 if it is absent.
            eventLogger.logEvent("BillingManager", "HandleMessage", 4005, index, purchased ? 1 : 0, sku + ((!purchased && index == 11) ? ("|" + last_time) : ""));
        }
    }

    boolean isBillingReady() {
        boolean purchaseReady = false;
        // True only once a helper exists and its inventory listener has run, which includes a
        // failed query.
        purchaseReady |= purchaseHelper != null && purchaseHelper.isInventoryLoaded();
        return purchaseReady;
    }

    private void showPayFailDialog() {
        // The dialog is built once and reused for every later 4008.
        if (payFailDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.pay_fail_dialog_title);
            builder.setMessage(R.string.pay_fail_dialog_content);
            builder.setPositiveButton(R.string.pay_fail_dialog_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        dialog.dismiss();
                    }

                }
            });
            payFailDialog = builder.create();
        }
        payFailDialog.show();
    }
}
