/*
 * STAND-IN: stands in for the Razorpay payment SDK's PaymentResultListener (com.razorpay).
 * Not the real SDK: written from this app's callers only (MyCart_Activity,
 * BillGenerate_Activity). The stand-in Checkout calls these on the main thread.
 */
package com.razorpay;

/** Implemented by an activity that opens a {@link Checkout}; told how the payment ended. */
public interface PaymentResultListener {

    /** The payment went through; {@code razorpayPaymentID} names it. */
    void onPaymentSuccess(String razorpayPaymentID);

    /** The payment did not go through; {@code code} is e.g. {@link Checkout#PAYMENT_CANCELED}. */
    void onPaymentError(int code, String response);
}
