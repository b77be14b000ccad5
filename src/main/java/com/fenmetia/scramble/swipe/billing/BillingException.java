/*
 * Checked exception that carries a PurchaseResult; every constructor ends in the (result, cause)
 * form, which uses the result's message as the exception message and keeps the result for
 * getResult.
 */
package com.fenmetia.scramble.swipe.billing;

public class BillingException extends Exception {
    PurchaseResult mResult;

    public BillingException(PurchaseResult r) {
        this(r, null);
    }

    public BillingException(int response, String message) {
        this(new PurchaseResult(response, message));
    }

    public BillingException(PurchaseResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public BillingException(int response, String message, Exception cause) {
        this(new PurchaseResult(response, message), cause);
    }

    public PurchaseResult getResult() {
        return mResult;
    }
}
