/*
 * Builds a JSON body with the receiver token under "to" and the title, body, type and sender under
 * "data". It then POSTs the body as UTF-8 from a new thread, so the caller never waits on the
 * network and gets no result back.
 */
package com.priretia.app.beourguest.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends push messages to the restaurant's device.
 */
public class FCM_Notification_Send {

    /**
     * Posts one message to Common.pushUrl on a background thread. Failures are logged, never thrown.
     *
     * @param to   push token of the receiving device
     * @param from sender, the customer's phone number
     */
    public static void pushNotification(Context context, final String title, final String body, final String type,
                                        final String to, final String from) {
        // Read once on the calling thread, so a later change to Common.pushUrl does not affect a
        // send already started.
        final String pushUrl = Common.pushUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    JSONObject data = new JSONObject();
                    data.put("title", title);
                    data.put("body", body);
                    data.put("type", type);
                    data.put("from", from);
                    JSONObject message = new JSONObject();
                    message.put("to", to);
                    message.put("data", data);

                    connection = (HttpURLConnection) new URL(pushUrl).openConnection();
                    connection.setRequestMethod("POST");
                    // Must come before getOutputStream(), which throws when output is not enabled.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(message.toString().getBytes("UTF-8"));
                    outputStream.close();
                    // Reading the response code makes the request go out and waits for the server.
                    // An HTTP error status is not treated as a failure; only thrown exceptions
                    // reach the log.
                    connection.getResponseCode();
                } catch (Exception e) {
                    Log.e("FCM_Notification_Send", "Push failed: " + e.getMessage());
                } finally {
                    // connection is still null if building the JSON or opening the URL threw, so
                    // disconnect runs only on an opened connection.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
