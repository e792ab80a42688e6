/*
 * Shows the dashboard of the car held in CarActivity's static fields, as nine tiles plus delete
 * and edit buttons. Tapping a tile stores its index in CarActivity.selectedItem and swaps an
 * ItemDetails fragment into the same FrameLayout, and ItemDetails reads that index back to choose
 * its item. Delete sends a DELETE for CarActivity.carID and closes the car screen on success. Edit
 * opens a prefilled form whose PUT, on success, asks the host activity through CarInfoListener to
 * reload the car and refreshes MainActivity's car list. The host context must implement
 * CarInfoListener, or onCreateView throws.
 */
package com.renvilia.mycar.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renvilia.mycar.CarActivity;
import com.renvilia.mycar.MainActivity;
import com.renvilia.mycar.R;
import com.renvilia.mycar.Server.HandleRequest;
import com.renvilia.mycar.Utils.Font;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardItems extends Fragment implements View.OnClickListener {
    private TextView delete, edit;
    /**
     * The order is a contract: the tapped index i becomes CarActivity.selectedItem, which
     * ItemDetails uses as an index into CarActivity.columns, so position i here must name the same
     * item as columns[i].
     */
    int[] item_id={R.id.car_dashboard_control,R.id.car_dashboard_gpl,R.id.car_dashboard_assurance,R.id.car_dashboard_huile,
            R.id.car_dashboard_suspension,R.id.car_dashboard_freinage,R.id.car_dashboard_bougie,R.id.car_dashboard_kit,R.id.car_dashboard_froid};
    /**
     * Sized 9 to match item_id; the setup loop runs over items.length but indexes item_id, so the
     * two arrays must stay the same length.
     */
    RelativeLayout[] items=new RelativeLayout[9];
    Font font;
    private CarInfoListener carInfoListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.car_dashboard, container, false);
        font = new Font(requireContext());
        font.setFont(view, "font/Montserrat-Light.ttf");
        // ItemDetails hides the header and shows backstep, and this screen does the reverse, so
        // the shared bars are right whichever fragment was shown last.
        CarActivity.header.setVisibility(View.VISIBLE);
        CarActivity.backstep.setVisibility(View.GONE);
        // marque_params is one shared static object, and adding the BELOW rule again replaces the
        // anchor that ItemDetails set, so marque moves back under the header.
        CarActivity.marque_params.addRule(RelativeLayout.BELOW, CarActivity.header.getId());
        CarActivity.marque.setLayoutParams(CarActivity.marque_params);

        try {
            // The context is cast once here and kept for the whole view, so a host without the
            // interface fails at creation rather than later in fetchCarInfo.
            carInfoListener = (CarInfoListener) requireContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(requireContext() + " must implement CarInfoListener");
        }
        delete = view.findViewById(R.id.car_delete);
        edit=view.findViewById(R.id.car_edit);
        delete.setOnClickListener(v->{
            DeleteCar(String.valueOf(CarActivity.carID));
        });
        edit.setOnClickListener(v->{
            EditCar(String.valueOf(CarActivity.carID));
        });
        // Finds each tile by its id and routes its clicks to onClick below.
        for(int i=0;i<items.length;i++)
        {
            items[i]=view.findViewById(item_id[i]);
            items[i].setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view)
    {
        for(int i=0;i<item_id.length;i++)
        {
            // Tile ids are distinct resources, so at most one iteration matches and at most one
            // transaction is committed.
            if(view.getId() == item_id[i])
            {
                CarActivity.selectedItem=i;
                FragmentTransaction transaction = CarActivity.manager.beginTransaction();
                // The transaction is not added to the back stack; the way back to this screen is
                // the backstep listener that ItemDetails installs.
                transaction.replace(R.id.FrameLayout, new ItemDetails());
                transaction.commit();
            }
        }
    }

    private void DeleteCar(String id) {
        // Create a ProgressBar instance
        ProgressBar progressBar = new ProgressBar(requireContext());

        // Create an AlertDialog
        AlertDialog progressDialog = new AlertDialog.Builder(requireContext())
                .setView(progressBar) // ProgressBar view
                .setCancelable(false) // Prevent dismissal by the user
                .create();

        // The dialog is not cancelable, so the user cannot act again until one of the callbacks
        // below dismisses it.
        progressDialog.show();

        // A DELETE with no body; the path is built from CarActivity.carID.
        HandleRequest.delete(requireContext(),"/vehicules/" + CarActivity.carID,null,new HandleRequest.DataCallback() {
            @Override
            public void onDataReceived(JSONObject response) {
                // The dialog is dismissed before the isAdded check, so the spinner goes away even
                // if the fragment is already detached.
                progressDialog.dismiss();
                if (!isAdded()) return;
                    Toast.makeText(requireContext(), "Car deleted!", Toast.LENGTH_LONG).show();
                    Intent resultIntent = new Intent();
                    // MainActivity's list is refreshed, and the result carries refresh=true,
                    // before finish closes this screen, whose car no longer exists.
                    MainActivity.refreshCars(requireActivity());
                    resultIntent.putExtra("refresh", true);
                    requireActivity().setResult(Activity.RESULT_OK, resultIntent);
                    requireActivity().finish();
            }
            @Override
            public void onVolleyError(JSONObject error) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                try {
                    // Used when the error is null or has no "message" key.
                    String errorMessage = "Erreur de connection";
                    if (error != null && error.has("message")) {
                        errorMessage = error.getString("message");
                    }
                    Toast.makeText(requireContext(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
                    Log.e("API Error", error != null ? error.toString() : "Unknown error");
                } catch (JSONException e) {
                    Toast.makeText(requireContext(), "Erreur: " + e.toString(), Toast.LENGTH_SHORT).show();
                    Log.e("API Error", "Unknown error occurred");
                }
            }
        });
    }

    private void EditCar(String id) {
        LayoutInflater factory = LayoutInflater.from(requireContext());
        final View DialogView = factory.inflate(R.layout.car_info_form, null);
        font.setFont(DialogView, "font/Montserrat-Light.ttf");
        // Use the AlertDialog.Builder to create and configure the dialog
        final AlertDialog dialog = new AlertDialog.Builder(requireContext()).create();
        dialog.setView(DialogView); // Set the custom layout
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // Set window background to transparent
        dialog.show(); // Show the dialog

        // Find views inside the dialog layout
        EditText immatriculation_edit = DialogView.findViewById(R.id.car_form_immatriculation);
        EditText marque_edit = DialogView.findViewById(R.id.car_form_marque);
        EditText km_edit = DialogView.findViewById(R.id.km);
        TextView edit = DialogView.findViewById(R.id.car_form_add);
        TextView cancel = DialogView.findViewById(R.id.car_form_cancel);

        immatriculation_edit.setText(CarActivity.immatriculation_s);
        marque_edit.setText(CarActivity.marque_s);
        km_edit.setText(CarActivity.km_s);
        edit.setText("Modifier");

        // cancel only closes the form; nothing is sent.
        cancel.setOnClickListener(v -> dialog.cancel());

        edit.setOnClickListener(v -> {
            // Only emptiness is checked; the three texts are sent exactly as typed.
            if(!TextUtils.isEmpty(immatriculation_edit.getText()) && !TextUtils.isEmpty(marque_edit.getText()) && !TextUtils.isEmpty(km_edit.getText())){
                // Prepare data to be sent
                Map<String, String> params = new HashMap<String, String>();
                params.put("marque", marque_edit.getText().toString());
                params.put("immatriculation", immatriculation_edit.getText().toString());
                params.put("kilometrage", km_edit.getText().toString());
                // The car id goes in the body as well as in the URL, together with the owner's
                // user_id.
                params.put("user_id", String.valueOf(MainActivity.user_id));
                params.put("id", String.valueOf(CarActivity.carID));

                HandleRequest.put(requireContext(), "/vehicules/" + CarActivity.carID, params, new HandleRequest.DataCallback() {
                    @Override
                    public void onDataReceived(JSONObject response) {
                        // An answer that comes after the dashboard was left is dropped.
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "Vehicule modifié avec succès", Toast.LENGTH_LONG).show();
                        // Update car info
                        fetchCarInfo(CarActivity.carID);
                        // After the toast the host reloads this car through the listener, then
                        // MainActivity reloads the user's car list.
                        MainActivity.getCars(requireContext(), MainActivity.user_id);
                        // The form closes only on success; on error it stays open with its inputs,
                        // so the user can send again.
                        dialog.cancel();
                    }

                    @Override
                    public void onVolleyError(JSONObject error) {
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "Erreur", Toast.LENGTH_LONG).show();
                    }
                });
            }else {
                Toast.makeText(requireContext(), "Entrer tout les informations..", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * carInfoListener is set in onCreateView, so the null check only matters if this runs before
     * the view is created.
     */
    private void fetchCarInfo(int carId) {
        if (carInfoListener != null) {
            carInfoListener.loadCarInfo(carId);
        }
    }
    /**
     * Implemented by the host activity, which reloads the data of the car with the given id.
     */
    public interface CarInfoListener {
        void loadCarInfo(int carId);
    }
}
