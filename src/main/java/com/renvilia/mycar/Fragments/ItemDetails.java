/*
 * Shows one maintenance item of the current car, chosen by CarActivity.selectedItem, and the share
 * of its period still left. setUp fetches the item's record, derives the end date from the start
 * date plus the period code, then setupViews switches the layout between record and no-record and
 * progress animates the bar. addData opens a form that POSTs a new record when ID is 0 and PUTs
 * the loaded one otherwise; DeleteData confirms, sends a DELETE and goes back to the dashboard.
 * The fields ID, type, startDay and endDay are filled by setUp's callback and read by setupViews,
 * progress, addData and DeleteData, so those show the record only after that answer has arrived.
 */
package com.renvilia.mycar.Fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renvilia.mycar.CarActivity;
import com.renvilia.mycar.R;
import com.renvilia.mycar.Server.HandleRequest;
import com.renvilia.mycar.Utils.DbHelper;
import com.renvilia.mycar.Utils.Font;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemDetails extends Fragment {
    /**
     * percent is the bar value the animation stops at; type is the period code 1, 2 or 3 from the
     * record.
     */
    int percent,type,item_data;
    /**
     * post_type is the period code to send, as a string; route is rebuilt before each request.
     */
    String endDay ,startDay,route,title,post_type="0";
    EditText start;
    private ProgressBar progressBar;
    private TextView progressDay,endDay_v,progressText;
    /**
     * i is the animation counter, counting down from 100; leftDays and Days hold placeholders
     * until progress computes them.
     */
    int i=100,leftDays=50,Days=100;
    /**
     * 0 means no record is loaded; any other value is the server id, which switches the form to
     * update and is used in the update and delete routes.
     */
    public int ID=0 ;
    DbHelper db;
    private AlertDialog dialog;
    TextView delete,edit;
    private RelativeLayout itemDates;
    Font font;
    /**
     * Created with the looper of the thread that builds the fragment; onDestroyView clears all its
     * callbacks so the animation stops with the view.
     */
    private Handler handler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_details, container, false);
        db = new DbHelper(getContext());
        font = new Font(getContext());
        font.setFont(view, "font/Montserrat-Light.ttf");

        delete = view.findViewById(R.id.car_detail_delete);
        edit = view.findViewById(R.id.car_detail_edit);
        itemDates = view.findViewById(R.id.item_details_days);
        endDay_v = view.findViewById(R.id.car_detail_day_end);

        // Hide elements initially until we know if there's data
        setupViews();

        // setUp is asynchronous, so the no-data layout from the call above stays until the answer
        // arrives.
        setUp();
        delete.setOnClickListener(v->{
            DeleteData();
        });
        edit.setOnClickListener(v->{
            addData();
        });

        CarActivity.header.setVisibility(View.GONE);
        CarActivity.backstep.setVisibility(View.VISIBLE);
        CarActivity.marque_params.addRule(RelativeLayout.BELOW, CarActivity.backstep.getId());
        CarActivity.marque.setLayoutParams(CarActivity.marque_params);
        // title is assigned at the start of setUp, which is why setUp must run before this line.
        CarActivity.backstep_t.setText(title);

        // Each time this screen opens it sets the shared backstep bar to go back to a new
        // dashboard.
        CarActivity.backstep.setOnClickListener(v->{
            FragmentTransaction transaction = CarActivity.manager.beginTransaction();
            transaction.replace(R.id.FrameLayout, new DashboardItems());
            transaction.commit();
        });

        progressBar =  view.findViewById(R.id.progress_bar);
        progressDay = view.findViewById(R.id.car_detail_day_number);
        // Kept hidden until the first animation frame writes the day count.
        progressDay.setVisibility(View.GONE);
        progressText = view.findViewById(R.id.car_detail_day_text);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The form dialog is closed with the view, and the pending animation frames are dropped so
        // none touches views after they are gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void setUp(){
        // The tile index picks the item name; the GET path is "/get" plus the lowercased name,
        // then "/" and the car id.
        title=CarActivity.columns[CarActivity.selectedItem];
        route="/get" + title.toLowerCase()+"/"+CarActivity.carID;
        // An indeterminate progress dialog that both callbacks dismiss.
        final ProgressDialog dialog=ProgressDialog.show(getContext(),"","Loading " + title,true);

        HandleRequest.get(getContext(), route, null, new HandleRequest.DataCallback() {
            @Override
            public void onDataReceived(JSONObject response) {
                try {
                    dialog.dismiss();
                    // An answer that comes after the screen was left is dropped.
                    if (!isAdded()) return;
                    // A missing "data" key shows the layout for whatever dates are already held.
                    if (response == null || !response.has("data")) {
                        Toast.makeText(getContext(), "Invalid response format", Toast.LENGTH_LONG).show();
                        setupViews();
                        return;
                    }

                    JSONArray dataArray = response.getJSONArray("data");
                    // An empty array means no record yet; on a newly created fragment both dates
                    // are null, so the form is offered as "Ajouter".
                    if (dataArray.length() == 0) {
                        setupViews();
                        return;
                    }

                    // Only the first record of the array is used.
                    JSONObject res = dataArray.getJSONObject(0);
                    ID = res.getInt("id");
                    startDay = res.getString("date_debut");
                    type = res.getInt("type");

                    // Calculate end date
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // A date that does not parse throws ParseException, which the catch below
                    // reports.
                    Date startDate = sdf.parse(startDay);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(startDate);

                    // Period codes: 1 adds six months, 2 one year, 3 two years. Calendar clamps to
                    // the end of a shorter month, so the 31st plus six months can land on the 30th
                    // or the 28th. Any other code leaves end equal to start, which progress shows
                    // as "Expired".
                    if(type == 1) {
                        calendar.add(Calendar.MONTH, 6); // Six months
                    } else if(type == 2) {
                        calendar.add(Calendar.YEAR, 1); // One year
                    } else if(type == 3) {
                        calendar.add(Calendar.YEAR, 2); // Two years
                    }

                    // Formatted with the same pattern so getDateDifference can parse it back.
                    endDay = sdf.format(calendar.getTime());
                    endDay_v.setText(endDay);

                    // setupViews runs before progress so the dates block is visible while the bar
                    // animates.
                    setupViews(); // Update UI
                    progress();

                } catch (Exception e) {
                    dialog.dismiss();
                    Log.e("Date Error", "Error parsing dates", e);
                    Toast.makeText(getContext(), "Error processing data", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onVolleyError(JSONObject error) {
                dialog.dismiss();
                if (!isAdded()) return;
                // Fallback text when the error is null or has no "message" key.
                String errorMsg = "Can't load data for " + title;
                if (error != null && error.has("message")) {
                    errorMsg = error.optString("message");
                }
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setupViews() {
        // Both dates must be set; only setUp's success path sets them.
        if (startDay != null && endDay != null) {
            // There is data: show dates and the delete button
            itemDates.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            edit.setText("Modifier");
            endDay_v.setText(endDay);
        } else {
            // No data: hide dates and offer to add
            itemDates.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            edit.setText("Ajouter");
        }
    }

    private void progress() {
        // Check if startDay and endDay are valid
        if (startDay != null && endDay != null) {
            // getDateDifference gives 0 when the end is before the start or a date fails to parse,
            // so Days is never negative.
            Days = getDateDifference(endDay, startDay); // Total days from start to end

            if (Days > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String currentDate = sdf.format(new Date()); // Get current date
                // From today to the end date; once the end has passed this is already 0.
                leftDays = getDateDifference(endDay, currentDate); // Days left until end date
                leftDays = Math.max(0, leftDays); // Ensure leftDays is not negative

                // Set the text based on leftDays value
                progressText.setText(leftDays <= 1 ? "Jour" : "Jours");

                // Integer division rounds down. Example: Days 182, leftDays 45 gives 4500/182 =
                // 24. A start after today leaves more days than the period: the bar stays full.
                percent = Math.min(100, (leftDays * 100) / Days); // Percentage of time left

                // Animate the progress bar down to the remaining percentage
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each frame draws i and then counts down, so frames run from 100 to
                        // percent inclusive 25 ms apart. Example: percent 24 gives 77 frames,
                        // about 1.9 seconds.
                        if (i >= percent) {
                            // The day count is written on every frame; the first frame also makes
                            // it visible.
                            progressDay.setText(String.valueOf(leftDays)); // Display remaining days
                            progressDay.setVisibility(View.VISIBLE);
                            progressBar.setProgress(i); // Update progress bar
                            i--;
                            handler.postDelayed(this, 25); // Delay next call
                        } else {
                            // Reached once i drops below percent; no further frame is posted.
                            handler.removeCallbacks(this); // Stop the handler
                        }
                    }
                }, 25); // Initial delay

                // This reset runs right after posting and before the first frame 25 ms later, so
                // each animation starts from a full bar.
                i = 100; // Reset i
            } else {
                // Handle the case where Days is zero or negative
                progressBar.setProgress(0); // No progress
                // Days is 0 when the end is not after the start, for example when the period code
                // was not 1, 2 or 3.
                progressDay.setText("0"); // No remaining days
                progressText.setText("Expired"); // Update text to indicate expiration
            }
        } else {
            // Handle the case where startDay or endDay is null
            progressBar.setProgress(0); // No progress
            progressDay.setText("0"); // No remaining days
            // Shown when either date is missing.
            progressText.setText("N/A"); // Update text to indicate no dates available
        }
    }

    private void addData(){
        LayoutInflater factory = LayoutInflater.from(getContext());
        final View DialogView = factory.inflate(R.layout.item_form, null);
        font.setFont(DialogView, "font/Montserrat-Light.ttf");

        // Create the dialog
        dialog= new AlertDialog.Builder(getContext()).create();
        dialog.setView(DialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // One map for this dialog, reused on every tap of add; the same three keys are overwritten
        // each time.
        Map<String, String> params = new HashMap<>();

        // Initialize UI elements
        TextView add = DialogView.findViewById(R.id.item_form_add);
        TextView cancel = DialogView.findViewById(R.id.item_form_cancel);
        // A field because the date picker listener writes into it.
        start = DialogView.findViewById(R.id.item_form_startdate);
        RadioGroup group = DialogView.findViewById(R.id.item_form_radioGroup);
        RadioButton button = DialogView.findViewById(R.id.item_form_half_year);
        RadioButton button1 = DialogView.findViewById(R.id.item_form_full_year);
        RadioButton button2 = DialogView.findViewById(R.id.item_form_two_year);

        // Setup date picker
        start.setOnClickListener(v -> {
            // The picker opens on today's date, whatever the field already holds.
            Calendar calendar = Calendar.getInstance();
            // Use the listener to set the date in the EditText
            DatePickerDialog datePicker = new DatePickerDialog(getContext(), listener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.show();
        });

        // A loaded record prefills the date and checks its period, which is sent unless changed.
        if(ID!=0){
            // startDay is already in yyyy-MM-dd, the format the server was sent.
            start.setText(startDay);
            post_type = String.valueOf(type);
            // A code other than 1, 2 or 3 leaves no radio checked, but post_type still holds the
            // loaded code.
            switch(type){
                case 1:
                    group.check(R.id.item_form_half_year);
                    break;
                case 2:
                    group.check(R.id.item_form_full_year);
                    break;
                case 3:
                    group.check(R.id.item_form_two_year);
                    break;
            }
            add.setText("Modifier");
        }else{
            // A new record defaults to the six-month period.
            group.check(R.id.item_form_half_year);
            post_type = "1"; // Default value
        }

        // Set radio button listeners
        group.setOnCheckedChangeListener((group1, checkedId) -> {
            // Maps each radio id to its period code, the reverse of the switch above.
            if(checkedId == R.id.item_form_half_year){
                post_type = "1";
            } else if(checkedId == R.id.item_form_full_year){
                post_type = "2";
            } else if(checkedId == R.id.item_form_two_year){
                post_type = "3";
            }
        });

        cancel.setOnClickListener(v -> dialog.cancel());
        add.setOnClickListener(v -> {
            // Ensure required fields are filled
            if(start.getText().toString().isEmpty()) {
                Toast.makeText(getContext(), "Please select a start date", Toast.LENGTH_SHORT).show();
                return;
            }

            // The date comes from the picker through getDate, or is the loaded startDay if it was
            // not changed.
            params.put("date_debut", start.getText().toString());
            params.put("type", post_type);
            params.put("vehicule_id", String.valueOf(CarActivity.carID));
            // The wording follows the same ID test that picks POST or PUT below.
            final ProgressDialog dialog_p = ProgressDialog.show(getContext(), "", (ID == 0 ? "Adding " : "Updating ") + title, true);

            if(ID == 0){
                // Create new entry
                route = "/" + title.toLowerCase() + "s";
                // The create path is "/" plus the lowercased name plus "s".
                HandleRequest.post(getContext(), route, params, new HandleRequest.DataCallback() {
                    @Override
                    public void onDataReceived(JSONObject response) {
                        dialog_p.dismiss();
                        if (!isAdded()) return;
                        // setUp reloads the record, so ID, dates and bar reflect the saved values;
                        // then the form closes.
                        setUp();
                        dialog.cancel();
                        Toast.makeText(getContext(), "New " + title + " added", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onVolleyError(JSONObject error) {
                        dialog_p.dismiss();
                        if (!isAdded()) return;
                        String errorMsg = "Error adding date for " + title;
                        if (error != null && error.has("message")) {
                            errorMsg = error.optString("message");
                        }
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Update existing entry
                route = "/" + title.toLowerCase() + "s/" + ID;
                // The update path adds "/" and the loaded ID to the create path.
                HandleRequest.put(getContext(), route, params, new HandleRequest.DataCallback() {
                    @Override
                    public void onDataReceived(JSONObject response) {
                        dialog_p.dismiss();
                        if (!isAdded()) return;
                        setUp();
                        dialog.cancel();
                        Toast.makeText(getContext(), title + " is updated!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onVolleyError(JSONObject error) {
                        dialog_p.dismiss();
                        if (!isAdded()) return;
                        String errorMsg = "Error updating date for " + title;
                        if (error != null && error.has("message")) {
                            errorMsg = error.optString("message");
                        }
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    // Listener for date picker dialog
    private final DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
        // getDate pads with %02d, so month 3 and day 7 come out as 03 and 07, matching the
        // yyyy-MM-dd pattern used for parsing.
        String selectedDate = getDate(year, month + 1, dayOfMonth); // Month is 0-indexed
        start.setText(selectedDate);
    };

    /**
     * Nothing is sent unless the user confirms; the delete button is visible only when a record's
     * dates are shown.
     */
    private void DeleteData(){
        // Create a confirmation dialog
        new AlertDialog.Builder(getContext())
                .setTitle("Confirm Delete")
                .setMessage("Are you sure you want to delete this " + title + "?")
                .setPositiveButton("Delete", (dialog, which) -> {
                    // Delete the entry
                    route = "/" + title.toLowerCase() + "s/" + ID;
                    // The route uses the ID loaded by setUp.
                    final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "Deleting " + title, true);

                    HandleRequest.delete(getContext(), route, null, new HandleRequest.DataCallback() {
                        @Override
                        public void onDataReceived(JSONObject response) {
                            progressDialog.dismiss();
                            if (!isAdded()) return;

                            // Create a new instance of DashboardItems fragment and replace the current fragment
                            FragmentTransaction transaction = CarActivity.manager.beginTransaction();
                            // After deletion the dashboard replaces this screen instead of
                            // reloading an item that no longer exists.
                            transaction.replace(R.id.FrameLayout, new DashboardItems());
                            transaction.commit();

                            Toast.makeText(getContext(), "Delete " + title + " successfully", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onVolleyError(JSONObject error) {
                            progressDialog.dismiss();
                            if (!isAdded()) return;
                            String errorMsg = "Error when deleting " + title;
                            if (error != null && error.has("message")) {
                                errorMsg = error.optString("message");
                            }
                            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                })
                .setNegativeButton("Cancel", null) // Null listener just dismisses the dialog
                .show();
    }


    // Formats the date into "YYYY-MM-DD" format
    private String getDate(int year, int month, int day) {
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
    }

    private int getDateDifference(String endDateStr, String startDateStr) {
        // A missing date counts as zero days.
        if (startDateStr == null || endDateStr == null) return 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Parsing both dates in UTC makes each midnight an exact multiple of 24 hours apart; in a
        // local zone a daylight-saving change could leave 23 hours per day, and the truncating
        // conversion below would lose a day.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date startDate = sdf.parse(startDateStr);
            Date endDate = sdf.parse(endDateStr);

            // An end before the start gives 0, so callers never get a negative count.
            if (endDate.before(startDate)) return 0;

            long diffInMillis = endDate.getTime() - startDate.getTime();
            // convert truncates; 864,000,000 ms, for example, gives 10 days.
            long diffInDays = TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);

            return (int) diffInDays;
        } catch (ParseException e) {
            Log.e("DateError", "Error parsing dates", e);
            // Unparsable input counts as zero days, which progress shows as "Expired".
            return 0;
        }
    }

}
