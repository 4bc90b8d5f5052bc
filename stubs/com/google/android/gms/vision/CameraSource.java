/*
 * STAND-IN: stands in for the Mobile Vision API's CameraSource (com.google.android.gms.vision).
 * Not the real library: written from this app's caller (BarCodeScanner_Fragment) with only the
 * members it uses.
 *
 * There is no camera here. The stand-in's "lens" is a picture file named by the system property
 * "camera.picture" (e.g. -Dcamera.picture=/path/to/qr.png, or System.setProperty in a test),
 * read with javax.imageio.ImageIO, so any format ImageIO reads (PNG, JPEG, GIF, BMP). Each
 * start() shows the detector that one picture, on a background thread as a real camera delivers
 * frames off the main thread.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {

    /** Name of the system property that names the picture file the stand-in camera "sees". */
    public static final String PICTURE_PROPERTY = "camera.picture";

    private static final String TAG = "CameraSource(stand-in)";

    private final Detector<?> detector;
    /** The running start(), or null; stop() marks it stopped. */
    private Run current;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * Starts the camera: fails with IOException("camera not available") when the property
     * "camera.picture" is unset or names no existing file; otherwise a background thread reads
     * that picture and hands it to the detector once. The holder is not drawn on.
     */
    public synchronized void start(SurfaceHolder surfaceHolder) throws IOException {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            throw new IOException("camera not available");
        }
        if (current != null) {
            current.stopped = true;
        }
        final Run run = new Run();
        current = run;
        final File picture = new File(path);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedImage image;
                try {
                    image = ImageIO.read(picture);
                } catch (IOException e) {
                    Log.w(TAG, "cannot read " + picture + ": " + e);
                    return;
                }
                if (image == null) {
                    Log.w(TAG, "not a picture ImageIO can read: " + picture);
                    return;
                }
                if (!run.stopped) {
                    detector.receivePicture(image);
                }
            }
        }, "stand-in camera");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the camera; a picture read but not yet handed to the detector is dropped. */
    public synchronized void stop() {
        if (current != null) {
            current.stopped = true;
            current = null;
        }
    }

    /** Stops the camera for good; a new one is built for the next preview. */
    public void release() {
        stop();
    }

    /** One start(): whether it has been stopped since. */
    private static final class Run {
        volatile boolean stopped;
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** Accepted and ignored: the picture is used at its own size. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
