/*
 * STAND-IN: stands in for the Mobile Vision API's Barcode (com.google.android.gms.vision.barcode).
 * Not the real library: written from this app's caller (BarCodeScanner_Fragment) with only the
 * members it uses.
 */
package com.google.android.gms.vision.barcode;

/** One code found in a picture. */
public class Barcode {

    /** Format flag for QR codes, for BarcodeDetector.Builder.setBarcodeFormats. */
    public static final int QR_CODE = 256;

    /** The decoded text of the code. */
    public String displayValue;
}
