/*
 * Binds to the Play Store billing service and turns its calls into listener callbacks. startSetup
 * must run first, because the service field is set only when the connection arrives and every
 * later call reads it. Inventory queries and consumes run on their own threads and post their
 * results through mainHandler. A purchase starts an intent sender on the given activity and
 * finishes only when that activity's result reaches handleActivityResult. dispose unbinds and
 * drops any pending purchase listener.
 */
package com.fenmetia.scramble.swipe.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Client of the Play Store's in-app billing service (API 3). Listeners are called on the main thread. It checks
 * no signatures: the app validates purchases itself (InAppPurchaseHelper).
 */
public class BillingClient {

    public interface SetupListener {
        void onSetupFinished(PurchaseResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(PurchaseResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(PurchaseResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, PurchaseResult result);
    }

    private static final String TAG = "BillingClient";
    private static final int API_VERSION = 3;

    Context context;
    /**
     * Written by the connection callbacks and read from worker threads. Readers copy it into a
     * local first, so that one null check covers the whole call.
     */
    IInAppBillingService service;
    /**
     * Cleared whenever a purchase flow ends, either by a failure in launchFlow or in
     * handleActivityResult.
     */
    boolean purchasing;

    private boolean debugLogging;
    private ServiceConnection connection;
    /**
     * Carries results from the worker threads back to the main thread, whatever thread built the
     * client.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * State of the single pending purchase flow. A new launch overwrites it, so only the latest
     * flow's result is matched and delivered.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private PurchaseListener purchaseListener;

    /** publicKey is the app's Play key; this client verifies no signatures with it. */
    public BillingClient(Context context, String publicKey) {
        // The application context is kept so that the binding does not depend on any one activity.
        // publicKey is not stored.
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void log(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        }
    }

    public void startSetup(final SetupListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, queryPurchases and consumeAsync see null and report -1001
                // instead of calling the binder.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new PurchaseResult(3, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Only in-app support is checked here. A response of 0 is success; any other
                    // code goes to the listener unchanged.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
                    log("isBillingSupported: " + response);
                    listener.onSetupFinished(new PurchaseResult(response,
                            response == 0 ? "Setup successful." : "In-app billing not supported."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new PurchaseResult(-1001, "RemoteException while setting up."));
                }
            }
        };
        // Setting the package pins the intent to the Play Store app. If bindService returns false,
        // no such service exists: that is reported at once as code 3 and the connection is
        // dropped.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new PurchaseResult(3, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        // With the listener cleared, a late handleActivityResult returns false instead of calling
        // back.
        purchaseListener = null;
    }

    public void queryInventoryAsync(final InventoryListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both item types fill one Inventory, and subscriptions are queried only after the
                // in-app query succeeds. For example, if inapp returns 0 with two items and subs
                // then returns 6, the listener gets code 6 together with the two in-app items.
                final Inventory inventory = new Inventory();
                PurchaseResult result;
                try {
                    int response = queryPurchases(inventory, "inapp");
                    if (response == 0) {
                        response = queryPurchases(inventory, "subs");
                    }
                    result = new PurchaseResult(response, response == 0 ? "Inventory refresh successful."
                            : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new PurchaseResult(-1001, "RemoteException while refreshing inventory.");
                } catch (JSONException e) {
                    result = new PurchaseResult(-1002, "Bad purchase data while refreshing inventory.");
                }
                // Copied to a final local because the anonymous Runnable can only capture final
                // values.
                final PurchaseResult r = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(r, inventory);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        // Read once, so a disconnect during the query cannot turn it null between the check and
        // the use.
        IInAppBillingService s = service;
        if (s == null) {
            return -1001;
        }
        // The null continuation token asks for the first page of results, and only that page is
        // read.
        Bundle owned = s.getPurchases(API_VERSION, context.getPackageName(), itemType, null);
        int response = owned.getInt("RESPONSE_CODE");
        log("getPurchases " + itemType + ": " + response);
        if (response != 0) {
            return response;
        }
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        // A missing list counts as no purchases. A bad json entry throws JSONException, which
        // queryInventoryAsync reports as -1002.
        for (int i = 0; data != null && i < data.size(); i++) {
            inventory.addPurchase(new Purchase(itemType, data.get(i)));
        }
        return 0;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String payload) {
        launchFlow(activity, sku, "inapp", requestCode, listener, payload);
    }

    public void launchSubscriptionFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                       String payload) {
        launchFlow(activity, sku, "subs", requestCode, listener, payload);
    }

    private void launchFlow(Activity activity, String sku, String itemType, int requestCode,
                            PurchaseListener listener, String payload) {
        PurchaseResult failure;
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload);
            int response = buy.getInt("RESPONSE_CODE");
            log("getBuyIntent " + sku + ": " + response);
            if (response == 0) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // Stored before the flow starts so that handleActivityResult can match the
                // returned requestCode and knows which item type to build the Purchase with.
                purchaseRequestCode = requestCode;
                purchaseItemType = itemType;
                purchaseListener = listener;
                // The outcome arrives through the activity's onActivityResult and must be passed
                // on to handleActivityResult for the listener to hear of it.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
                        0, 0, 0);
                return;
            }
            failure = new PurchaseResult(response, "Unable to buy item.");
        } catch (RemoteException e) {
            failure = new PurchaseResult(-1001, "RemoteException while launching purchase flow.");
        } catch (IntentSender.SendIntentException e) {
            failure = new PurchaseResult(-1004, "Failed to send intent.");
        }
        // Every failure path ends here and reports synchronously on the caller's thread, with a
        // null purchase.
        purchasing = false;
        listener.onPurchaseFinished(failure, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false tells the caller the result belongs to someone else. A foreign
        // requestCode leaves the pending listener in place.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared before any callback runs, so each flow is reported
        // exactly once, even if the callback launches another flow.
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        purchasing = false;
        if (data == null) {
            listener.onPurchaseFinished(new PurchaseResult(-1002, "Null data in purchase result."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as 0, so the outcome then depends on resultCode
        // alone.
        int response = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        log("purchase result " + resultCode + ", response " + response);
        // The cases map as follows: RESULT_OK with code 0 and data gives success; RESULT_OK with a
        // nonzero code passes that code on; RESULT_CANCELED gives -1005; any other resultCode
        // gives -1006.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            if (purchaseData == null) {
                listener.onPurchaseFinished(new PurchaseResult(-1008, "No purchase data in result."), null);
                return true;
            }
            try {
                Purchase purchase = new Purchase(purchaseItemType, purchaseData);
                listener.onPurchaseFinished(new PurchaseResult(0, "Success."), purchase);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new PurchaseResult(-1002, "Bad purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new PurchaseResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new PurchaseResult(-1005, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new PurchaseResult(-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PurchaseResult result;
                IInAppBillingService s = service;
                try {
                    // With no bound service, the call is skipped and -1001 is reported, the same
                    // as a remote failure.
                    int response = s == null ? -1001 : s.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    log("consumePurchase " + purchase.getSku() + ": " + response);
                    result = new PurchaseResult(response, response == 0 ? "Consumed." : "Error consuming.");
                } catch (RemoteException e) {
                    result = new PurchaseResult(-1001, "RemoteException while consuming.");
                }
                final PurchaseResult r = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }).start();
    }
}
