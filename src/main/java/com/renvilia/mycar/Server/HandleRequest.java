/*
 * Sends HTTP requests through Volley and hands each JSON result back to a DataCallback on the main
 * thread. The static get, post, put, delete and getUser helpers build an instance, attach the
 * callback and call execute. execute then works on one background thread: it creates the shared
 * queue on first use, adds a bearer token read from shared preferences, and enqueues a
 * ServerRequest. A success body is parsed, any "token" in it is stored, and the object is posted
 * to onDataReceived; failures are turned into JSON objects and posted to onVolleyError.
 */
package com.renvilia.mycar.Server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleRequest {
    /**
     * The base address comes from the "mycar.api" system property, with a default when it is
     * unset. The route is appended as is, so "/user" gives the base followed by "/user"; routes
     * therefore need their leading slash.
     */
    private static final String BASE_URL = System.getProperty("mycar.api", "https://api.carservice.example/api");
    public static final int METHOD_GET = Request.Method.GET;
    public static final int METHOD_POST = Request.Method.POST;
    public static final int METHOD_PUT = Request.Method.PUT;
    public static final int METHOD_DELETE = Request.Method.DELETE;
    /**
     * Static and reassigned by every constructor, so all instances and addAuthHeader share the
     * most recently created preferences and editor.
     */
    public static SharedPreferences.Editor edit;
    public static SharedPreferences pref;
    public Context context;
    private Map<String, String> params;
    private String url;
    private int method;
    private DataCallback listener;
    /**
     * One queue for the app's life, made by the first request; its threads are never stopped.
     */
    static RequestQueue requestQueue;
    /**
     * A single worker thread runs each execute body in turn, so the lazy null check on
     * requestQueue never runs on two threads at once.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Every callback is posted through this handler, so listeners always run on the main thread
     * and may touch the UI.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public HandleRequest(Context context, int method, String route, Map<String, String> params) {
        this.method = method;
        this.params = params;
        this.url = BASE_URL + route;
        // The application context is kept because the static queue outlives any one screen.
        this.context = context.getApplicationContext();
        pref = this.context.getSharedPreferences("markbti", Context.MODE_PRIVATE);
        edit = pref.edit();
    }

    public void execute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The queue is built on the worker thread the first time a request runs, and every
                // later request reuses it.
                if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
                Map<String, String> headers = new HashMap<>();
                // The header is read when the request is sent, so a token stored by an earlier
                // response is used here.
                addAuthHeader(context, headers);

                ServerRequest request = new ServerRequest(
                        method,
                        url,
                        params,
                        headers,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The body must be a JSON object; an array or plain text
                                    // throws here and is reported through handleJsonError.
                                    JSONObject jsonResponse = new JSONObject(response);

                                    // Keep the token the server hands back for later requests
                                    if (jsonResponse.has("token")) {
                                        String newToken = jsonResponse.getString("token");
                                        edit.putString("token", newToken).apply();
                                    }

                                    // The listener is read when the reply arrives, so a callback
                                    // set after execute still receives it.
                                    if (listener != null) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onDataReceived(jsonResponse);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    handleJsonError(response, e);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                handleVolleyError(error);
                            }
                        }
                );
                requestQueue.add(request);
            }
        });
    }

    /**
     * Wraps an unparseable success body in an object holding "message" and "original_response",
     * and delivers it as an error.
     */
    private void handleJsonError(String response, JSONException e) {
        JSONObject error = new JSONObject();
        try {
            error.put("message", "Invalid JSON format");
            error.put("original_response", response);
        } catch (JSONException ignored) {}

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVolleyError(error);
                }
            });
        }
    }

    private void handleVolleyError(VolleyError error) {
        final JSONObject errorJson = new JSONObject();

        try {
            // An unauthorized answer means the stored token is no longer valid
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                edit.remove("token").apply();
            }

            // When the server sent a JSON object body, its keys are copied as they are. If the
            // body is not JSON, for example an HTML 500 page, the catch replaces the result with a
            // generic message plus "original_error", and no "status_code" is added.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                String errorData = new String(error.networkResponse.data);
                JSONObject parsed = new JSONObject(errorData);

                Iterator<String> it = parsed.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    errorJson.put(key, parsed.get(key));
                }
            } else {
                // With no response at all, such as a timeout or no connection, only the error text
                // or a fallback message is reported.
                errorJson.put("message", error.getMessage() != null ? error.getMessage() : "Network error occurred");
            }

            // A status of 0 means no HTTP response reached the app.
            errorJson.put("status_code", error.networkResponse != null ? error.networkResponse.statusCode : 0);

        } catch (JSONException e) {
            try {
                errorJson.put("message", "Error parsing error response");
                errorJson.put("original_error", error.toString());
            } catch (JSONException ignored) {}
        }

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVolleyError(errorJson);
                }
            });
        }
    }

    /**
     * The context argument is not read. The token is only added when a constructor has already set
     * pref and the stored token is non-empty.
     */
    public static void addAuthHeader(Context context, Map<String, String> headers) {
        if (pref != null) {
            String token = pref.getString("token", "");
            if (!token.isEmpty()) {
                headers.put("Authorization", "Bearer " + token);
            }
        }
    }

    public void setDataCallback(DataCallback listener) {
        this.listener = listener;
    }

    public interface DataCallback {
        void onDataReceived(JSONObject response);
        void onVolleyError(JSONObject error);
    }

    public static void get(Context context, String route, Map<String, String> params, DataCallback callback) {
        executeRequest(context, METHOD_GET, route, params, callback);
    }

    public static void post(Context context, String route, Map<String, String> params, DataCallback callback) {
        executeRequest(context, METHOD_POST, route, params, callback);
    }

    public static void put(Context context, String route, Map<String, String> params, DataCallback callback) {
        executeRequest(context, METHOD_PUT, route, params, callback);
    }

    public static void delete(Context context, String route, Map<String, String> params, DataCallback callback) {
        executeRequest(context, METHOD_DELETE, route, params, callback);
    }

    public static void getUser(Context context, DataCallback callback) {
        // An empty map means the user request carries no parameters.
        Map<String, String> params = new HashMap<>();
        executeRequest(context, METHOD_GET, "/user", params, callback);
    }

    /**
     * Each call creates a fresh instance, which also reassigns the static pref and edit.
     */
    private static void executeRequest(Context context, int method, String route, Map<String, String> params, DataCallback callback) {
        HandleRequest request = new HandleRequest(context, method, route, params);
        request.setDataCallback(callback);
        request.execute();
    }
}
