/*
 * STAND-IN: stands in for the Razorpay payment SDK's Checkout (com.razorpay).
 * Not the real SDK: written from this app's callers only (MyCart_Activity,
 * BillGenerate_Activity). There is no billing service here, so every payment answers UNPAID:
 * open() posts onPaymentError(PAYMENT_CANCELED, ...) to the main looper. The only way to get a
 * success is a test's own call of payNextWith(id) before open().
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    /** Error code passed to {@link PaymentResultListener#onPaymentError} when nothing was paid. */
    public static final int PAYMENT_CANCELED = 0;

    /** Payment id that the next open() reports as paid; null: the next open() is cancelled. */
    private static String nextPaymentId;

    /** Does nothing here (there is no checkout page to load ahead). */
    public static void preload(Context context) {
    }

    /**
     * Opens "checkout" for {@code activity}, which must implement {@link PaymentResultListener}.
     * The result is posted to the main looper, never delivered inside this call: normally
     * {@code onPaymentError(PAYMENT_CANCELED, "Payment cancelled: no billing service here")};
     * {@code onPaymentSuccess(id)} only if a test called {@link #payNextWith(String)} before
     * (that id is then used up). {@code options} are not looked at.
     */
    public void open(final Activity activity, JSONObject options) {
        final String paymentId = takeNextPaymentId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof PaymentResultListener)) {
                    return;
                }
                PaymentResultListener listener = (PaymentResultListener) activity;
                if (paymentId != null) {
                    listener.onPaymentSuccess(paymentId);
                } else {
                    listener.onPaymentError(PAYMENT_CANCELED,
                            "Payment cancelled: no billing service here");
                }
            }
        });
    }

    /**
     * FOR TESTS ONLY: makes the next {@link #open} (and only that one) report a successful
     * payment with {@code paymentId}. Passing null takes back a pending one. Nothing else can
     * make a payment succeed.
     */
    public static synchronized void payNextWith(String paymentId) {
        nextPaymentId = paymentId;
    }

    private static synchronized String takeNextPaymentId() {
        String id = nextPaymentId;
        nextPaymentId = null;
        return id;
    }
}
