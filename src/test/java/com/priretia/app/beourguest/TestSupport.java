package com.priretia.app.beourguest;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.priretia.app.beourguest.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers from stubs/ on loopback once per test run, points the app's settings
 * at them, and reads and writes what they hold.
 */
public final class TestSupport {
    private static int names;

    private TestSupport() {
    }

    public static void startStandIns() throws Exception {
        if (System.getProperty("db.port") == null) {
            File stubs = new File(System.getProperty("stubs.dir", "stubs"));
            int dbPort = freePort();
            int pushPort = freePort();
            start(stubs, "db", "node", "node_modules/firebase-server/bin/firebase-server.js", "-p", "" + dbPort,
                    "-a", "127.0.0.1", "-n", "127.0.0.1:" + dbPort, "-e");
            start(stubs, "push", "node", "push-server.js", "" + pushPort);
            awaitPort(dbPort);
            awaitPort(pushPort);
            System.setProperty("db.port", "" + dbPort);
            System.setProperty("push.port", "" + pushPort);
        }
        Common.firebaseUrl = "http://127.0.0.1:" + System.getProperty("db.port") + "/";
        Common.pushUrl = "http://127.0.0.1:" + System.getProperty("push.port") + "/";
    }

    /** A name no other test has used, so listeners left by earlier tests never fire. */
    public static String unique(String prefix) {
        return prefix + (++names) + "_" + System.nanoTime() % 100000;
    }

    /** Today's date and a time, in the unpadded d-M-yyyy form the app writes and compares. */
    public static String today() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DATE) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
    }

    /** The seed data of the database stand-in, stubs/seed.json. */
    public static String seed() throws Exception {
        return new String(Files.readAllBytes(new File(System.getProperty("stubs.dir", "stubs"), "seed.json").toPath()),
                StandardCharsets.UTF_8);
    }

    /** Copies the sample restaurant of stubs/seed.json to a new name and returns that name. */
    public static String seedRestaurant() throws Exception {
        String res = unique("res");
        put(res, new org.json.JSONObject(seed()).getJSONObject("demo_diner").toString());
        return res;
    }

    public static void put(String path, String json) throws Exception {
        http("PUT", dbUrl(path), json);
    }

    /** The JSON at a database path, "null" where there is none. */
    public static String get(String path) throws Exception {
        return http("GET", dbUrl(path), null);
    }

    /** Every message the push stand-in has received so far. */
    public static JSONArray pushes() throws Exception {
        return new JSONArray(http("GET", "http://127.0.0.1:" + System.getProperty("push.port") + "/", null));
    }

    /** The value of the one child under this path, once there is one. */
    public static String awaitOne(String path) throws Exception {
        await(path, () -> !get(path).equals("null"));
        String json = get(path);
        if (json.startsWith("\"")) {
            return new JSONArray("[" + json + "]").getString(0);
        }
        JSONObject children = new JSONObject(json);
        assertEquals(1, children.length());
        return children.getString(children.keys().next());
    }

    /** The first push from this phone with this title (any title when null), or null. */
    private static JSONObject push(String from, String title) throws Exception {
        JSONArray all = pushes();
        for (int i = 0; i < all.length(); i++) {
            JSONObject data = all.getJSONObject(i).getJSONObject("data");
            if (from.equals(data.optString("from")) && (title == null || title.equals(data.getString("title")))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Waits for the push from this phone with this title and checks it went to this key. */
    public static JSONObject awaitPush(String from, String to, String title) throws Exception {
        await("push " + title, () -> push(from, title) != null);
        assertEquals(to, push(from, title).getString("to"));
        return push(from, title);
    }

    /** Returns once the app's own listeners on this path have had its data (they were added before this one). */
    public static void awaitSynced(String path) throws Exception {
        boolean[] done = {false};
        new Firebase(Common.firebaseUrl + path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                done[0] = true;
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        await(path, () -> done[0]);
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds; fails
     * after ten seconds.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(30);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Taps the middle of a control as a person would, on the screen laid out at 540x960: the
     * control must be shown with a size, and the touch goes through whatever covers it (its label).
     */
    public static void tap(Activity activity, int id) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 540, 960);
        View control = activity.findViewById(id);
        assertTrue("shown with a size", control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets callbacks already sent arrive, for tests that check that nothing changes. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String dbUrl(String path) {
        return "http://127.0.0.1:" + System.getProperty("db.port") + "/" + path + ".json";
    }

    private static String http(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void start(File dir, String name, String... command) throws Exception {
        final Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "../target/" + name + "-stand-in.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                process.destroyForcibly();
            }
        }));
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void awaitPort(int port) throws Exception {
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        fail("stand-in did not start on port " + port);
    }
}
