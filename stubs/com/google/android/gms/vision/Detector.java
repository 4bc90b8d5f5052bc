/*
 * STAND-IN: stands in for the Mobile Vision API's Detector (com.google.android.gms.vision).
 * Not the real library: written from this app's caller (BarCodeScanner_Fragment) with only the
 * members it uses, plus receivePicture(), the hand-off from the stand-in CameraSource.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.awt.image.BufferedImage;

/** Finds items of type T in camera pictures and hands them to its processor. */
public abstract class Detector<T> {

    private volatile Processor<T> processor;

    /** Sets who receives the detections of each picture (replacing any earlier processor). */
    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Drops the processor, after telling it to release what it holds; later pictures are dropped. */
    public void release() {
        Processor<T> p = processor;
        processor = null;
        if (p != null) {
            p.release();
        }
    }

    /** Finds the items in one picture; an empty SparseArray when there are none. */
    protected abstract SparseArray<T> detect(BufferedImage picture);

    /**
     * Called by the stand-in CameraSource on its camera thread with each picture: runs
     * {@link #detect} and passes the result to the processor, on that same thread. The processor
     * is called for every picture, also when nothing was found (an empty SparseArray), as a real
     * detector reports empty frames too. With no processor set the picture is dropped.
     */
    void receivePicture(BufferedImage picture) {
        Processor<T> p = processor;
        if (p == null) {
            return;
        }
        p.receiveDetections(new Detections<T>(detect(picture)));
    }

    /** Receives the detections of each picture, off the main thread. */
    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    /** The items found in one picture. */
    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
