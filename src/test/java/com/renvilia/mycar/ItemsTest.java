/*
 * Drives the item screens of CarActivity under Robolectric, against the server that Api starts.
 * Before each test a new user and one car are created on the server, and CarActivity is opened for
 * that car's id. Tests tap dashboard tiles, which swap the dashboard for an item view, and seed or
 * read records through the routes "/<item>s" and "/get<item>/<carId>". A record's type sets its
 * period, as the expected end dates show: 1 adds six months, 2 adds one year and 3 adds two years.
 */
package com.renvilia.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The nine maintenance items of one car, through the screens against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
    private String token;
    private int carId;
    private CarActivity car;

    @Before
    public void openCar() throws Exception {
        JSONObject answer = Api.signup("Marc", Api.newEmail(), "secret12");
        token = answer.getString("token");
        int userId = answer.getJSONObject("user").getInt("id");
        Api.prefs().edit().putString("token", token).putInt("user_id", userId).commit();
        // The car's server id, read from the answer, goes into CAR_ID and into every record route.
        carId = Api.call("POST", "/vehicules", token, "marque=Peugeot&immatriculation=AB-123-CD&kilometrage=1&user_id=" + userId).getInt("id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarActivity.class).putExtra("CAR_ID", carId);
        car = Robolectric.buildActivity(CarActivity.class, intent).setup().get();
        Api.await(() -> text(R.id.car_detail_marque).equals("Peugeot"));
    }

    @After
    public void settle() {
        Api.settle();
    }

    private String text(int id) {
        return ((TextView) car.findViewById(id)).getText().toString();
    }

    private void addRecord(String item, String start, int type) throws Exception {
        // The route adds an s to the item name, so "freinage" posts to "/freinages".
        Api.call("POST", "/" + item + "s", token, "date_debut=" + start + "&type=" + type + "&vehicule_id=" + carId);
    }

    private JSONArray records(String item) throws Exception {
        return Api.call("GET", "/get" + item + "/" + carId, token, null).getJSONArray("data");
    }

    /** Opens a tile and waits until its record, if any, has loaded. */
    private void openTile(int tile, String expectedButton) {
        car.findViewById(tile).performClick();
        // The item view must exist, the latest dialog must be closed, and the button must read
        // "Ajouter" for no record or "Modifier" once one has loaded.
        Api.await(() -> car.findViewById(R.id.car_detail_edit) != null && !ShadowDialog.getLatestDialog().isShowing()
                && text(R.id.car_detail_edit).equals(expectedButton));
    }

    private Dialog openForm() {
        car.findViewById(R.id.car_detail_edit).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void pickDate(Dialog form, LocalDate date) {
        form.findViewById(R.id.item_form_startdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, LocalDate from 1.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button click posted before the form is used.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aTileWithNoRecordIsTitledAndOffersAdd() {
        openTile(R.id.car_dashboard_huile, "Ajouter");

        assertEquals("Huile", text(R.id.car_detail_title));
        // With no record there is nothing to delete, and the car header stays hidden while an item
        // is open.
        assertEquals(View.GONE, car.findViewById(R.id.car_detail_delete).getVisibility());
        assertEquals(View.GONE, car.findViewById(R.id.car_detail_header).getVisibility());
    }

    @Test
    public void addingARecordStoresItAndShowsItsEndDate() throws Exception {
        openTile(R.id.car_dashboard_gpl, "Ajouter");
        Dialog form = openForm();
        // The full-year choice is stored as type 2, so 2026-03-05 plus one year gives the end
        // 2027-03-05.
        pickDate(form, LocalDate.of(2026, 3, 5));
        ((RadioGroup) form.findViewById(R.id.item_form_radioGroup)).check(R.id.item_form_full_year);
        form.findViewById(R.id.item_form_add).performClick();
        Api.await(() -> text(R.id.car_detail_day_end).equals("2027-03-05"));
        JSONObject stored = records("gpl").getJSONObject(0);
        assertEquals("2026-03-05", stored.getString("date_debut"));
        assertEquals(2, stored.getInt("type"));
        // Once a record exists, the button turns to "Modifier".
        assertEquals("Modifier", text(R.id.car_detail_edit));
    }

    @Test
    public void theFormRefusesAnEmptyDate() throws Exception {
        openTile(R.id.car_dashboard_kit, "Ajouter");
        openForm().findViewById(R.id.item_form_add).performClick();

        // With no date picked, a toast shows, and after settling the server still has no kit
        // record.
        assertEquals("Please select a start date", ShadowToast.getTextOfLatestToast());
        Api.settle();
        assertEquals(0, records("kit").length());
    }

    @Test
    public void updatingARecordSendsTheNewDateAndKeepsItsPeriod() throws Exception {
        addRecord("freinage", "2026-01-10", 1);
        openTile(R.id.car_dashboard_freinage, "Modifier");
        Dialog form = openForm();
        // The form opens with the stored start date.
        assertEquals("2026-01-10", ((TextView) form.findViewById(R.id.item_form_startdate)).getText().toString());
        pickDate(form, LocalDate.of(2026, 2, 20));
        form.findViewById(R.id.item_form_add).performClick();

        // The type stays 1, so the new start 2026-02-20 plus six months gives 2026-08-20.
        Api.await(() -> text(R.id.car_detail_day_end).equals("2026-08-20"));
        assertEquals(1, records("freinage").getJSONObject(0).getInt("type"));
    }

    @Test
    public void deletingARecordReturnsToTheDashboard() throws Exception {
        addRecord("bougie", "2026-01-10", 3);
        openTile(R.id.car_dashboard_bougie, "Modifier");
        // Deleting asks for confirmation first; its positive button sends the delete.
        car.findViewById(R.id.car_detail_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The tile showing again means the delete returned to the dashboard.
        Api.await(() -> car.findViewById(R.id.car_dashboard_bougie) != null);
        assertEquals(0, records("bougie").length());
    }

    @Test
    public void theBackStepReturnsToAFreshDashboard() {
        openTile(R.id.car_dashboard_froid, "Ajouter");
        car.findViewById(R.id.car_detail_backstep).performClick();
        Api.await(() -> car.findViewById(R.id.car_dashboard_froid) != null);

        // Back on the dashboard the header is shown again and the back step is hidden.
        assertTrue(car.findViewById(R.id.car_detail_header).isShown());
        assertFalse(car.findViewById(R.id.car_detail_backstep).isShown());
    }

    @Test
    public void theEndDateDaysLeftAndBarFollowThePeriod() throws Exception {
        String[] items = {"controle", "gpl", "assurance"};
        int[] tiles = {R.id.car_dashboard_control, R.id.car_dashboard_gpl, R.id.car_dashboard_assurance};
        String[] ends = {"2020-08-29", "2021-02-28", "2022-02-28"};
        for (int type = 1; type <= 3; type++) {
            // All three start on 2020-02-29; six months later is 2020-08-29, while one and two
            // years later fall in years with no 29 February and end on the 28th.
            addRecord(items[type - 1], "2020-02-29", type);
            openTile(tiles[type - 1], "Modifier");
            assertEquals(ends[type - 1], text(R.id.car_detail_day_end));
            ProgressBar bar = car.findViewById(R.id.progress_bar);
            // All three ended long ago, so the bar is 0 and the count shows 0 with the singular
            // "Jour".
            Api.await(() -> bar.getProgress() == 0 && text(R.id.car_detail_day_text).equals("Jour"));
            assertEquals("0", text(R.id.car_detail_day_number));
            // Going back between rounds lets the next tile be tapped.
            car.findViewById(R.id.car_detail_backstep).performClick();
            Api.await(() -> car.findViewById(R.id.car_dashboard_huile) != null);
        }

        LocalDate start = LocalDate.now().minusDays(30);
        // A two-year record begun 30 days ago: with a total of 730 days, 700 are left and the bar
        // is 700 * 100 / 730 = 95, the integer division dropping the fraction.
        long total = ChronoUnit.DAYS.between(start, start.plusYears(2));
        addRecord("huile", start.toString(), 3);
        openTile(R.id.car_dashboard_huile, "Modifier");
        ProgressBar bar = car.findViewById(R.id.progress_bar);
        Api.await(() -> bar.getProgress() == (int) ((total - 30) * 100 / total));
        // Settling and then checking again shows that no later update moves the bar.
        Api.settle();
        assertEquals((int) ((total - 30) * 100 / total), bar.getProgress());
        assertEquals(String.valueOf(total - 30), text(R.id.car_detail_day_number));
        // More than one day left reads "Jours".
        assertEquals("Jours", text(R.id.car_detail_day_text));

        car.findViewById(R.id.car_detail_backstep).performClick();
        Api.await(() -> car.findViewById(R.id.car_dashboard_suspension) != null);
        LocalDate later = LocalDate.now().plusDays(10);
        // A six-month record that starts in 10 days: the bar is full at 100, and the day count
        // runs from today to its end, not from its start.
        addRecord("suspension", later.toString(), 1);
        openTile(R.id.car_dashboard_suspension, "Modifier");
        Api.await(() -> car.findViewById(R.id.car_detail_day_number).isShown());
        assertEquals(100, ((ProgressBar) car.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), later.plusMonths(6))), text(R.id.car_detail_day_number));
    }

    @Test
    public void aLoadThatFailsAfterTheItemIsLeftIsDropped() throws Exception {
        // Deleting the car on the server first makes the kit tile's load fail.
        Api.call("DELETE", "/vehicules/" + carId, token, null);
        car.findViewById(R.id.car_dashboard_kit).performClick();
        car.getSupportFragmentManager().executePendingTransactions();
        // The item is left at once, before that failure comes back.
        car.findViewById(R.id.car_detail_backstep).performClick();
        car.getSupportFragmentManager().executePendingTransactions();
        Api.settle();

        // The dashboard is still shown after the failure arrived, so the failure was dropped.
        assertTrue(car.findViewById(R.id.car_dashboard_kit).isShown());
    }
}
