package com.priretia.app.beourguest.util;

public class Common {
    public static boolean isEnter;
    /** Base URL of the realtime database (ending in "/"); every new Firebase(...) in the app starts from it. */
    public static String firebaseUrl = "https://orders-db.example/";
    /** Push endpoint that FCM_Notification_Send posts each message to. */
    public static String pushUrl = "https://fcm.googleapis.com/fcm/send";
}
