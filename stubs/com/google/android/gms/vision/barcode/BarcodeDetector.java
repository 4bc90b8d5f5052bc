/*
 * STAND-IN: stands in for the Mobile Vision API's BarcodeDetector
 * (com.google.android.gms.vision.barcode). Not the real library: written from this app's caller
 * (BarCodeScanner_Fragment) with only the members it uses. It really decodes QR codes, with
 * ZXing (com.google.zxing core + javase); other formats are not decoded.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

/** Finds the QR codes in a picture (when the formats include {@link Barcode#QR_CODE}). */
public class BarcodeDetector extends Detector<Barcode> {

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    /**
     * Each QR code found becomes a Barcode whose displayValue is the decoded text, at index
     * 0, 1, ... Nothing found, or QR_CODE not among the formats: an empty SparseArray (the
     * processor is still called with it, see Detector).
     */
    @Override
    protected SparseArray<Barcode> detect(BufferedImage picture) {
        SparseArray<Barcode> found = new SparseArray<Barcode>();
        if ((formats & Barcode.QR_CODE) == 0) {
            return found;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new QRCodeMultiReader().decodeMultiple(bitmapOf(picture), hints);
        } catch (ReaderException | RuntimeException e) {
            results = new Result[0];
        }
        if (results.length == 0) {
            // The multi-code finder can miss a lone code the single-code reader finds.
            try {
                results = new Result[] {new QRCodeReader().decode(bitmapOf(picture), hints)};
            } catch (ReaderException | RuntimeException e) {
                return found;
            }
        }
        for (int i = 0; i < results.length; i++) {
            Barcode barcode = new Barcode();
            barcode.displayValue = results[i].getText();
            found.put(i, barcode);
        }
        return found;
    }

    private static BinaryBitmap bitmapOf(BufferedImage picture) {
        return new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(picture)));
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        /** Format flags, e.g. Barcode.QR_CODE; only QR_CODE is decoded (none if it is not set). */
        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
