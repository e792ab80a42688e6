/*
 * Drives LandingActivity under Robolectric through sign-up, log-in and the start-up check of a
 * stored token, against the server that Api starts, and judges each outcome both on screen and by
 * asking that server directly. Each test types into EditTexts and clicks. It then either polls
 * with Api.await until an activity is started or a toast shows, or runs Api.settle when the
 * expected outcome is that nothing happens. Results are read from the preferences that Api.prefs
 * opens, under "token" and "user_id", and from the next started intent on the activity's shadow.
 */
package com.renvilia.mycar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign up, log in and the landing step, through the screens against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Api.start starts the server only on its first call; later tests reuse the same one.
     */
    @Before
    public void startApi() throws Exception {
        Api.start();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper runs what the sign-up click posted, before the caller looks up the
     * sign-up fields.
     */
    private static LandingActivity openSignup() {
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        activity.findViewById(R.id.login_signup).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Names and password are fixed; email, phone and confirmation vary because those are what the
     * validation test breaks. Callers do their own waiting after the click.
     */
    private static void fillSignup(Activity activity, String email, String phone, String confirmation) {
        type(activity, R.id.signup_lastName, "Martin");
        type(activity, R.id.signup_firstName, "Lea");
        type(activity, R.id.signup_email, email);
        type(activity, R.id.signup_phone, phone);
        type(activity, R.id.signup_password, "secret12");
        type(activity, R.id.signup_confirmPassword, confirmation);
        activity.findViewById(R.id.signup_button).performClick();
    }

    /**
     * Peeking does not consume the intent, so the wait can poll it; the get that follows consumes
     * it.
     */
    private static Intent awaitStarted(Activity activity) {
        Api.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen opened MainActivity, and the stored token is the server's for that user. */
    private static void assertOpensTheListWithTheTokenOf(Activity activity, String email) throws Exception {
        assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
        String token = Api.prefs().getString("token", null);
        // GET /user with the stored token must name the same email, so the stored token is the one
        // the server issued for this account and not just any string.
        assertEquals(email, Api.call("GET", "/user", token, null).getString("email"));
    }

    @Test
    public void signUpStoresTheServersTokenAndOpensTheCarList() throws Exception {
        String email = Api.newEmail();
        LandingActivity activity = openSignup();
        fillSignup(activity, email, "0612345678", "secret12");

        assertOpensTheListWithTheTokenOf(activity, email);
    }

    @Test
    public void signUpMarksOnlyTheFirstFailingFieldAndSendsNothing() throws Exception {
        String email = Api.newEmail();
        LandingActivity activity = openSignup();
        // The email is valid, but the phone has seven digits and the confirmation differs, so two
        // fields are wrong; only the phone, the earlier of the two, may carry an error.
        fillSignup(activity, email, "1234567", "different");
        // Settling gives a request that should not have gone out the time to arrive before the
        // checks that none did.
        Api.settle();

        assertNull(((EditText) activity.findViewById(R.id.signup_email)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.signup_phone)).getError());
        assertNull(((EditText) activity.findViewById(R.id.signup_confirmPassword)).getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing reached the server: logging in with this email and the form's password is
        // refused, so no account was made.
        assertEquals("Email ou mot de passe incorrect",
                Api.call("POST", "/login", null, "email=" + email + "&password=secret12").getString("message"));
    }

    @Test
    public void signUpWithATakenEmailShowsTheServersMessage() throws Exception {
        String email = Api.newEmail();
        // Registering the email first makes the screen's sign-up hit an address already in use.
        Api.signup("Paul", email, "secret12");
        LandingActivity activity = openSignup();
        fillSignup(activity, email, "0612345678", "secret12");

        Api.await(() -> "Cet email est déjà utilisé".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Api.prefs().contains("token"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static LandingActivity logIn(String email, String password) {
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        type(activity, R.id.login_email, email);
        type(activity, R.id.login_password, password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void logInStoresTheServersTokenAndOpensTheCarList() throws Exception {
        String email = Api.newEmail();
        Api.signup("Hugo", email, "password1");
        LandingActivity activity = logIn(email, "password1");

        assertOpensTheListWithTheTokenOf(activity, email);
    }

    @Test
    public void aRefusedLogInShowsTheServersMessage() throws Exception {
        String email = Api.newEmail();
        Api.signup("Hugo", email, "password1");
        LandingActivity activity = logIn(email, "password2");

        Api.await(() -> "Email ou mot de passe incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Api.prefs().contains("token"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void landingStoresTheUserWelcomesHimAndOpensHisEmptyList() throws Exception {
        JSONObject answer = Api.signup("Claire", Api.newEmail(), "secret12");
        // With a token stored before the screen starts, LandingActivity checks it by itself, with
        // no click.
        Api.prefs().edit().putString("token", answer.getString("token")).commit();
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();

        Intent next = awaitStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored id must be the one in the server's answer for this user.
        assertEquals(answer.getJSONObject("user").getInt("id"), Api.prefs().getInt("user_id", 0));
        assertEquals("Bienvenue Claire", ShadowToast.getTextOfLatestToast());

        // MainActivity is built from the intent that LandingActivity started. A new user has no
        // car, so after the answers settle the empty text shows, the list stays hidden and the
        // token is still kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Api.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_empty_text).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_recyclerView).getVisibility());
        assertNotNull(Api.prefs().getString("token", null));
    }

    /** Each screen is closed before its answer comes back: the answer is dropped, and nothing opens. */
    @Test
    public void anAnswerThatComesAfterItsScreenIsClosedIsDropped() throws Exception {
        ActivityController<LandingActivity> signup = Robolectric.buildActivity(LandingActivity.class).setup();
        signup.get().findViewById(R.id.login_signup).performClick();
        shadowOf(getMainLooper()).idle();
        fillSignup(signup.get(), Api.newEmail(), "0612345678", "secret12");
        // The screen is destroyed while the sign-up request is still out; waiting for the stored
        // token shows that its answer has since been handled, before the final check.
        signup.pause().stop().destroy();
        Api.await(() -> Api.prefs().contains("token"));

        // The token from the sign-up above is still stored, so this screen starts the token check
        // and is then stopped without being resumed.
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).create().start();
        landing.stop().destroy();
        Api.settle();

        String email = Api.newEmail();
        Api.signup("Hugo", email, "password1");
        // Dropping the token keeps the next screen from running the stored-token check, so only
        // the log-in request is out when it closes.
        Api.prefs().edit().remove("token").commit();
        ActivityController<LandingActivity> login = Robolectric.buildActivity(LandingActivity.class).setup();
        type(login.get(), R.id.login_email, email);
        type(login.get(), R.id.login_password, "password1");
        login.get().findViewById(R.id.login_button).performClick();
        login.pause().stop().destroy();
        Api.settle();

        // None of the three closed screens opened anything once their answers came back.
        for (ActivityController<LandingActivity> screen : List.of(signup, landing, login)) {
            assertNull(shadowOf(screen.get()).getNextStartedActivity());
        }
    }
}
