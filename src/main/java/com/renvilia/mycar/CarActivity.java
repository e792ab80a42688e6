/*
 * Shows one vehicle's detail screen. onCreate loads the DashboardItems fragment into the frame,
 * then fetches the vehicle named by the CAR_ID intent extra and writes its brand, plate and
 * mileage into the header views. The same fetch runs again when the dashboard fragment calls back
 * through CarInfoListener. Views, strings and helpers live in public static fields, so they can be
 * reached without an instance, and each run of onCreate replaces them.
 */
package com.renvilia.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvilia.mycar.Fragments.DashboardItems;
import com.renvilia.mycar.Server.HandleRequest;
import com.renvilia.mycar.Utils.DbHelper;
import com.renvilia.mycar.Utils.Font;

import org.json.JSONException;
import org.json.JSONObject;

public class CarActivity extends AppCompatActivity implements DashboardItems.CarInfoListener {
    /**
     * Called by the DashboardItems fragment; getInfo reloads the vehicle whose id it reads from
     * the launching intent.
     */
    @Override
    public void loadCarInfo(int carId) {
        getInfo();
    }


    public static DbHelper db;
    public static TextView marque;
    public static TextView immatriculation;
    public static TextView km;
    public static String marque_s;
    public static String immatriculation_s;
    public static String km_s;
    public static RelativeLayout header;
    public static RelativeLayout backstep;
    public static FragmentManager manager;
    public static TextView backstep_t;
    public static String[] columns;
    public static int carID;
    public static int selectedItem=0;
    public static RelativeLayout.LayoutParams marque_params;
    Font font;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.car_activity);
        font =new Font(this);
        font.setFont(this,"font/Montserrat-Light.ttf",false);
        db=new DbHelper(this);
        header=findViewById(R.id.car_detail_header);
        backstep=findViewById(R.id.car_detail_backstep);
        backstep_t=findViewById(R.id.car_detail_title);
        backstep.setVisibility(View.GONE);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header closes the screen with RESULT_OK and refresh=true;
                // MainActivity's onActivityResult checks that extra when the request code is 1.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("refresh", true);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
        manager =getSupportFragmentManager();
        // The dashboard fragment replaces whatever is in the FrameLayout container; commit
        // schedules the change rather than running it at once.
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.replace(R.id.FrameLayout,new DashboardItems());
        transaction.commit();

       columns = new String[] {"Controle", "Gpl","Assurance","Huile","Suspension","Freinage","Bougie","Kit","Froid"};

        marque=findViewById(R.id.car_detail_marque);
        immatriculation=findViewById(R.id.car_detail_immatriculation);
        km=findViewById(R.id.car_detail_km);
        // The text views are looked up before getInfo because its success callback writes into
        // them.
        getInfo();

        marque_params = (RelativeLayout.LayoutParams) marque.getLayoutParams();

    }
    public void getInfo() {
        // With no CAR_ID extra the id defaults to 0, so the request goes to /vehicules/0.
        carID = getIntent().getIntExtra("CAR_ID", 0);
        HandleRequest.get(this, "/vehicules/" + carID, null, new HandleRequest.DataCallback() {
            @Override
            public void onDataReceived(JSONObject response) {
                try {
                    // All three keys are read before any view is touched. If one is missing,
                    // getString throws, the catch below takes it, and no text view is updated.
                    marque_s = response.getString("marque");
                    immatriculation_s = response.getString("immatriculation");
                    km_s = response.getString("kilometrage");
                    marque.setText(marque_s);
                    immatriculation.setText(immatriculation_s);
                    km.setText(km_s);

                    Log.d("Vehicule ", "Loaded car : " + response.getInt("id") + " marque : " + response.getString("marque")  );

                } catch (Exception ignored) {
                }
            }

            @Override
            public void onVolleyError(JSONObject error) {
                // The error body is expected to carry a message key; if it does not, a generic
                // line is logged instead.
                try {
                    Log.e("API Error", error.getString("message"));
                } catch (JSONException e) {
                    Log.e("API Error", "Unknown error occurred");
                }
            }

        });
    }



}
