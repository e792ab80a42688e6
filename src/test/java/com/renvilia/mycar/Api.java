package com.renvilia.mycar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import api.ApiServer;

/**
 * Test helper: starts the API stand-in once, on the port that the mycar.api setting names, calls
 * it directly to set up data, and idles the main looper while the app waits for its answers.
 */
final class Api {
    static final String BASE_URL = System.getProperty("mycar.api");
    private static final AtomicInteger emails = new AtomicInteger();
    private static HttpServer server;

    private Api() {}

    static synchronized HttpServer start() throws IOException {
        if (server == null) {
            server = ApiServer.start(URI.create(BASE_URL).getPort());
        }
        return server;
    }

    /**
     * Runs the main looper, its clock moving 10 ms a step, until done holds; Volley answers on its
     * own threads meanwhile.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            if (step(done)) {
                return;
            }
        }
        fail("the app got no answer in time");
    }

    /** Lets requests that change nothing on screen come back. */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            step(() -> false);
        }
    }

    /** Runs the main looper 10 ms on; if done does not hold yet, gives the answers 10 ms. */
    private static boolean step(BooleanSupplier done) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        if (done.getAsBoolean()) {
            return true;
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return false;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("markbti", Context.MODE_PRIVATE);
    }

    static String newEmail() {
        return "user" + emails.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Signs a user up through the API and returns the answer (token and user). */
    static JSONObject signup(String prenom, String email, String password) throws Exception {
        return call("POST", "/signup", null, "nom=Martin&prenom=" + prenom + "&email=" + email
                + "&telephone=0612345678&password=" + password + "&password_confirmation=" + password);
    }

    static JSONObject call(String method, String route, String token, String form) throws Exception {
        start();
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + route).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
}
