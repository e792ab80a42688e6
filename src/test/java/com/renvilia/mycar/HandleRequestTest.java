/*
 * Checks the rules under every HandleRequest call, against the server Api starts. A token in an
 * answer is stored and then sent as bearer, and a refused token is dropped while the error reaches
 * the callback as JSON. Requests share one Volley queue, and a body that is not a JSON object
 * becomes an error. Answer records whichever callback fires and polls the main looper until one
 * has.
 */
package com.renvilia.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.android.volley.NetworkDispatcher;
import com.renvilia.mycar.Server.HandleRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that every request of the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class HandleRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps what HandleRequest hands its callback. */
    static class Answer implements HandleRequest.DataCallback {
        JSONObject data;
        JSONObject error;

        @Override
        public void onDataReceived(JSONObject response) {
            data = response;
        }

        @Override
        public void onVolleyError(JSONObject error) {
            this.error = error;
        }

        /**
         * Returns this so a test can read data or error in the same expression.
         */
        Answer await() {
            Api.await(() -> data != null || error != null);
            return this;
        }
    }

    @Before
    public void startApi() throws Exception {
        Api.start();
    }

    @Test
    public void aTokenInAnAnswerIsKeptAndSentAsBearerOnTheNextRequest() throws Exception {
        String email = Api.newEmail();
        Map<String, String> params = new HashMap<>();
        params.put("nom", "Martin");
        params.put("prenom", "Ines");
        params.put("email", email);
        params.put("telephone", "0612345678");
        params.put("password", "secret12");
        params.put("password_confirmation", "secret12");
        Answer signup = new Answer();
        HandleRequest.post(context, "/signup", params, signup);
        // The token in the sign-up answer is the one now stored under "token".
        assertEquals(signup.await().data.getString("token"), Api.prefs().getString("token", null));

        Answer user = new Answer();
        HandleRequest.getUser(context, user);
        // getUser is given only the callback, so the first name can come back only if the stored
        // token went out as bearer.
        assertEquals("Ines", user.await().data.getString("prenom"));
    }

    @Test
    public void aRefusedTokenIsDroppedAndTheErrorBodyAndStatusReachTheCallback() throws Exception {
        Api.prefs().edit().putString("token", "stale").commit();
        Answer user = new Answer();
        HandleRequest.getUser(context, user);

        JSONObject error = user.await().error;
        assertEquals("Non authentifié", error.getString("message"));
        // The error JSON holds the server's message and adds the HTTP status as status_code.
        assertEquals(401, error.getInt("status_code"));
        assertFalse(Api.prefs().contains("token"));
    }

    @Test
    public void requestsShareOneQueueSoItsThreadsDoNotPileUp() {
        Answer first = new Answer();
        HandleRequest.getUser(context, first);
        first.await();
        // Counted after one request has run, so the queue's dispatcher threads already exist; two
        // more requests must not add any.
        long threads = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        HandleRequest.getUser(context, new Answer());
        HandleRequest.getUser(context, new Answer());
        Api.settle();

        assertEquals(threads, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void aBodyThatIsNotAJsonObjectIsReportedAsInvalidJson() throws Exception {
        // The app's route "/plain" is served by the context "/api/plain", which answers a JSON
        // array with status 200.
        Api.start().createContext("/api/plain", exchange -> {
            byte[] body = "[1,2]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        Answer answer = new Answer();
        HandleRequest.get(context, "/plain", null, answer);

        assertEquals("Invalid JSON format", answer.await().error.getString("message"));
        // The raw body comes back too, under original_response.
        assertEquals("[1,2]", answer.error.getString("original_response"));
    }
}
