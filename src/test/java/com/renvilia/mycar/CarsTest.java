/*
 * Drives MainActivity's car list and CarActivity for one car under Robolectric, against the server
 * that Api starts. Each test begins as a freshly signed-up user whose token and id are already in
 * the app's preferences. It seeds cars straight through the server, then checks the screens and
 * reads back what the server stored. openList sets main and openCar sets opened; row and the
 * result checks read those fields, so those helpers must run first. Answers that a test leaves
 * running are settled after it, so they cannot land in the next test.
 */
package com.renvilia.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The car list and one car's screen, through the screens against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {
    private String token;
    private int userId;
    private MainActivity main;
    /**
     * The start-for-result that MainActivity recorded when row 0 was tapped; its intent builds
     * CarActivity, and its request code and result are checked later.
     */
    private ShadowActivity.IntentForResult opened;

    @Before
    public void logIn() throws Exception {
        // A new user per test, so each list starts empty and the server's list holds only this
        // test's cars.
        JSONObject answer = Api.signup("Nina", Api.newEmail(), "secret12");
        token = answer.getString("token");
        userId = answer.getJSONObject("user").getInt("id");
        Api.prefs().edit().putString("token", token).putInt("user_id", userId).commit();
    }

    /** Lets the requests that a test leaves running answer before the next test starts. */
    @After
    public void settle() {
        Api.settle();
    }

    private void addCar(String marque, String immatriculation) throws Exception {
        // The mileage of 12000 is what the car screen later shows.
        Api.call("POST", "/vehicules", token, "marque=" + marque + "&immatriculation=" + immatriculation
                + "&kilometrage=12000&user_id=" + userId);
    }

    private JSONArray storedCars() throws Exception {
        return Api.call("GET", "/getvehicules/" + userId, token, null).getJSONArray("data");
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this needs
     * openList to have waited for enough rows.
     */
    private View row(int position) {
        return ((RecyclerView) main.findViewById(R.id.main_recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void openList(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.main_recyclerView);
        Api.await(() -> list.getChildCount() == rows);
    }

    private CarActivity openCar() throws Exception {
        addCar("Peugeot", "AB-123-CD");
        openList(1);
        row(0).performClick();
        // Robolectric records the start for result instead of launching it, so the test builds
        // CarActivity from that intent itself and waits for the car to load.
        opened = shadowOf(main).getNextStartedActivityForResult();
        CarActivity car = Robolectric.buildActivity(CarActivity.class, opened.intent).setup().get();
        Api.await(() -> text(car, R.id.car_detail_marque).equals("Peugeot"));
        return car;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void theListShowsTheUsersCars() throws Exception {
        addCar("Peugeot", "AB-123-CD");
        addCar("Renault", "EF-456-GH");
        openList(2);

        assertEquals("Peugeot", ((TextView) row(0).findViewById(R.id.item_car_name)).getText().toString());
        assertEquals("EF-456-GH", ((TextView) row(1).findViewById(R.id.item_car_immatriculation)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.main_activity_empty_text).getVisibility());
        RecyclerView list = main.findViewById(R.id.main_recyclerView);
        JSONArray stored = storedCars();
        for (int position = 0; position < 2; position++) {
            // Each row is also the holder found by its car's server id, so the adapter's item ids
            // are the cars' ids, in the server's order.
            assertEquals(row(position), list.findViewHolderForItemId(stored.getJSONObject(position).getInt("id")).itemView);
        }
    }

    @Test
    public void theAccentRegistrationTakesTheAccentColourAndImages() throws Exception {
        // The first registration is the one expected to take the accent colour with the orange
        // images; the second keeps black.
        addCar("Peugeot", "0125810921");
        addCar("Renault", "EF-456-GH");
        openList(2);

        int accent = main.getResources().getColor(R.color.colorAccent);
        int black = main.getResources().getColor(R.color.colorBlack);
        // Per row, in order: the name's text colour, the car image resource and the row background
        // resource.
        int[][] expected = {{accent, R.drawable.car_orange, R.drawable.item_orange_bg}, {black, R.drawable.car, R.drawable.item_black_bg}};
        for (int position = 0; position < 2; position++) {
            View row = row(position);
            assertEquals(expected[position][0], ((TextView) row.findViewById(R.id.item_car_name)).getCurrentTextColor());
            assertEquals(expected[position][1], shadowOf(((ImageView) row.findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId());
            assertEquals(expected[position][2], shadowOf(row.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void addingACarStoresItAndReloadsTheList() throws Exception {
        openList(0);
        // The add button opens a dialog form; its mileage field has the id km.
        main.findViewById(R.id.main_add_car).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        type(form, R.id.car_form_marque, "Dacia");
        type(form, R.id.car_form_immatriculation, "IJ-789-KL");
        type(form, R.id.km, "5000");
        form.findViewById(R.id.car_form_add).performClick();

        RecyclerView list = main.findViewById(R.id.main_recyclerView);
        // Both the reload of the list and the closing of the form must happen.
        Api.await(() -> list.getChildCount() == 1 && !form.isShowing());
        assertEquals("IJ-789-KL", storedCars().getJSONObject(0).getString("immatriculation"));
    }

    @Test
    public void openingACarShowsItAndItsDashboard() throws Exception {
        CarActivity car = openCar();

        // MainActivity opens a car with request code 1.
        assertEquals(1, opened.requestCode);
        assertEquals("AB-123-CD", text(car, R.id.car_detail_immatriculation));
        assertEquals("12000", text(car, R.id.car_detail_km));
        assertTrue(car.findViewById(R.id.car_dashboard_froid).isShown());
    }

    @Test
    public void editingACarSendsThePrefilledFormAndReloadsIt() throws Exception {
        CarActivity car = openCar();
        car.findViewById(R.id.car_edit).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The edit form opens filled with the car's current values; only the marque changes, and
        // the rest is sent as it was.
        assertEquals("AB-123-CD", text(form, R.id.car_form_immatriculation));
        type(form, R.id.car_form_marque, "Citroen");
        form.findViewById(R.id.car_form_add).performClick();

        Api.await(() -> text(car, R.id.car_detail_marque).equals("Citroen"));
        assertEquals("Citroen", storedCars().getJSONObject(0).getString("marque"));
    }

    @Test
    public void anEditAnsweredAfterTheDashboardIsGoneIsDropped() throws Exception {
        CarActivity car = openCar();
        car.findViewById(R.id.car_edit).performClick();
        // The edit goes out with the form unchanged, then the oil tile is tapped; running the
        // pending transactions commits that switch now, before the edit's answer can arrive.
        ShadowDialog.getLatestDialog().findViewById(R.id.car_form_add).performClick();
        car.findViewById(R.id.car_dashboard_huile).performClick();
        car.getSupportFragmentManager().executePendingTransactions();
        Api.settle();

        // The title is still the item's after the answer came, so the late answer did not redraw
        // the car detail.
        assertEquals("Huile", text(car, R.id.car_detail_title));
    }

    @Test
    public void editingWithAnEmptyFieldSendsNothing() throws Exception {
        CarActivity car = openCar();
        car.findViewById(R.id.car_edit).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        type(form, R.id.car_form_marque, "Citroen");
        // Emptying the mileage alone must block the request: a toast shows, and the server keeps
        // the old marque.
        type(form, R.id.km, "");
        form.findViewById(R.id.car_form_add).performClick();
        Api.settle();

        assertEquals("Entrer tout les informations..", ShadowToast.getTextOfLatestToast());
        assertEquals("Peugeot", storedCars().getJSONObject(0).getString("marque"));
    }

    @Test
    public void deletingACarClosesItWithRefreshAndEmptiesTheList() throws Exception {
        CarActivity car = openCar();
        car.findViewById(R.id.car_delete).performClick();

        // Finishing follows the delete request, so it is awaited rather than checked at once.
        Api.await(car::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(car).getResultCode());
        // The result carries refresh set to true, for the list to reload.
        assertTrue(shadowOf(car).getResultIntent().getBooleanExtra("refresh", false));
        assertEquals(0, storedCars().length());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_empty_text).getVisibility());
    }

    @Test
    public void theHeaderClosesTheCarWithRefreshForTheList() throws Exception {
        CarActivity car = openCar();
        car.findViewById(R.id.car_detail_header).performClick();

        // The header closes the screen at once, with no request, so no wait is needed.
        assertTrue(car.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(car).getResultCode());
        // The result is handed back to MainActivity as the system would; it shows the refresh flag
        // as a toast and stays open.
        shadowOf(main).receiveResult(opened.intent, shadowOf(car).getResultCode(), shadowOf(car).getResultIntent());
        assertEquals("true", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
