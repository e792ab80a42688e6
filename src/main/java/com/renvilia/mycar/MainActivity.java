/*
 * Lists the signed-in user's vehicles and lets them add one. onCreate reads user_id from the
 * markbti preferences. A value of 0 hands control to LandingActivity; otherwise getCars fetches
 * the vehicles into the static cars list and passes it with the adapter to MyRecycler. The add
 * dialog posts a new vehicle, then calls getCars again. Because the list, adapter and views are
 * static, refreshCars can reload with only a Context.
 */
package com.renvilia.mycar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvilia.mycar.Recycler.Car;
import com.renvilia.mycar.Recycler.CardsAdapter;
import com.renvilia.mycar.Recycler.MyRecycler;
import com.renvilia.mycar.Server.HandleRequest;
import com.renvilia.mycar.Utils.DbHelper;
import com.renvilia.mycar.Utils.Font;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public static int user_id;
    public static TextView empty;
    public static RecyclerView recycler;
    public static ArrayList<Car> cars;
    public static CardsAdapter adapter;
    public static SharedPreferences.Editor edit;
    public static SharedPreferences pref;
    public static ImageView add;
    public static Font font;
    DbHelper db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.main_activity);

        font=new Font(this);
        font.setFont(this,"font/Montserrat-Light.ttf",false);


        pref = getApplicationContext().getSharedPreferences("markbti", MODE_PRIVATE);
        edit = pref.edit();

        recycler= findViewById(R.id.main_recyclerView);
        empty= findViewById(R.id.main_activity_empty_text);
        // The empty-state text stays visible until getCars receives at least one vehicle.
        recycler.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
        cars = new ArrayList<>();

        adapter = new CardsAdapter(cars,this);
        adapter.notifyDataSetChanged();
        // RecyclerView throws if stable ids are switched on after the adapter has observers, so
        // this call must come before the adapter is attached to a RecyclerView.
        adapter.setHasStableIds(true);

        add=findViewById(R.id.main_add_car);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCar();
            }
        });

        // 0 is both the default for a missing key and the logged-out marker; LandingActivity
        // removes the key when there is no token.
        user_id = pref.getInt("user_id", 0);

        if (user_id != 0) {
            getCars(this,user_id);

        } else {
            Intent intent = new Intent(this, LandingActivity.class);
            startActivity(intent);
            finish();
        }


    }

    /**
     * Reloads with the static user_id stored by onCreate.
     */
    public static void refreshCars(Context context) {
        getCars(context,user_id);
    }
    /**
     * Clears the static list first so a reload starts empty; the user_id parameter shadows the
     * static field of the same name.
     */
    public static void getCars(final Context context, int user_id) {
        cars.clear();
        HandleRequest.get(context, "/getvehicules/" + user_id, null, new HandleRequest.DataCallback() {
            @Override
            public void onDataReceived(JSONObject response) {
                try {
                    JSONArray dataArray = response.getJSONArray("data");


                    // Each element needs id, marque and immatriculation. A missing key throws
                    // JSONException, which ends the loop, keeps the cars added so far and skips
                    // the MyRecycler step.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject vehicleJson = dataArray.getJSONObject(i);

                        Car car = new Car(
                                vehicleJson.getInt("id"),
                                vehicleJson.getString("marque"),
                                vehicleJson.getString("immatriculation")
                        );
                        cars.add(car);
                        // Visibility changes only inside the loop, so an empty data array leaves
                        // the empty text showing.
                        recycler.setVisibility(View.VISIBLE);
                        empty.setVisibility(View.GONE);
                    }
                    final MyRecycler myRecycler = new MyRecycler(recycler,adapter,cars,context);
                    myRecycler.execute();

                    Log.d("Vehicles", "Loaded " + cars.size() + " vehicles");

                    for (Car v : cars) {
                        Log.d("Vehicle", v.getMarque() + " - " + v.getImmatriculation());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(JSONObject error) {
                try {
                    Log.e("API Error", error.getString("message"));
                } catch (JSONException e) {
                    Log.e("API Error", "Unknown error occurred");
                }
            }

        });
        // cars was cleared at the top, so unless the callback has already run, this check finds it
        // empty and shows the empty text. The success callback later shows the list if vehicles
        // arrive.
        if (cars.isEmpty()) {
            recycler.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }


    private void addCar() {
        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated with a null parent, so layout attributes on the XML root are dropped; the
        // explicit WRAP_CONTENT params below take their place.
        final View DialogView = factory.inflate(R.layout.car_info_form, null);
        font.setFont(DialogView,"font/Montserrat-Light.ttf");
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DialogView.setLayoutParams(layoutParams);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(DialogView);
        // A transparent window background lets the form layout's own background show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        final EditText immatriculation = DialogView.findViewById(R.id.car_form_immatriculation);
        final EditText marque = DialogView.findViewById(R.id.car_form_marque);
        final EditText km = DialogView.findViewById(R.id.km);
        TextView add = DialogView.findViewById(R.id.car_form_add);
        TextView cancel = DialogView.findViewById(R.id.car_form_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every value is sent as a string: the mileage as typed, user_id through
                // String.valueOf, and empty fields as empty strings.
                Map<String, String> params = new HashMap<>();
                    params.put("marque",marque.getText().toString());
                    params.put("immatriculation", immatriculation.getText().toString());
                    params.put("kilometrage", km.getText().toString());
                    params.put("user_id",String.valueOf(user_id));
                HandleRequest.post(MainActivity.this, "/vehicules", params, new HandleRequest.DataCallback() {
                    @Override
                    public void onDataReceived(JSONObject response) {
                        Toast.makeText(MainActivity.this,"Vehicule ajouté avec success",Toast.LENGTH_LONG).show();
                        // After a successful post the whole list is fetched again rather than
                        // appended locally, then the dialog is closed.
                        getCars(MainActivity.this,user_id);
                        dialog.cancel();
                    }
                    @Override
                    public void onVolleyError(JSONObject error) {

                    }
                });

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with refresh=true is what CarActivity sets when its header is tapped.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("refresh", false)) {
                // Inside this branch the extra is true, so the toast text is always "true".
                Toast.makeText(this,String.valueOf(data.getBooleanExtra("refresh", false)),Toast.LENGTH_LONG).show();
            }
        }
    }
}
