/*
 * Shows the login form, checks the email and password on the device, and posts them to the
 * server's /login route through HandleRequest. onCreateView inflates the layout, applies the font
 * and wires two buttons. One runs validateAndLogin; the other swaps this fragment for Signup
 * through the FragmentManager that LandingActivity holds statically. On a reply, the returned
 * token is stored through LandingActivity's shared-preferences editor and MainActivity is started.
 * On an error, the server's message is shown if it sent one, and a progress dialog stays open
 * until either callback closes it.
 */
package com.renvilia.mycar.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renvilia.mycar.LandingActivity;
import com.renvilia.mycar.MainActivity;
import com.renvilia.mycar.R;
import com.renvilia.mycar.Server.HandleRequest;
import com.renvilia.mycar.Utils.Font;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Fragment {
    private EditText etEmail, etPassword;
    private TextView btnLogin, btnSignup;
    Font font;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login, container, false);
        font = new Font(requireContext());
        font.setFont(view, "font/Montserrat-Light.ttf");

        etEmail = view.findViewById(R.id.login_email);
        etPassword = view.findViewById(R.id.login_password);
        btnLogin = view.findViewById(R.id.login_button);
        btnSignup = view.findViewById(R.id.login_signup);

        btnLogin.setOnClickListener(v -> validateAndLogin());
        btnSignup.setOnClickListener(v -> {
            // No addToBackStack call, so after the swap the back button does not bring this login
            // form back.
            FragmentTransaction transaction = LandingActivity.manager.beginTransaction();
            transaction.replace(R.id.landing_frame, new Signup());
            transaction.commit();
        });

        return view;
    }

    /**
     * Checks run in order and stop at the first failure, which marks only that field; the request
     * is sent only when both checks pass.
     */
    private void validateAndLogin() {
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("Veuillez entrer un email valide");
            return;
        }
        // Length is counted after trimming, so " 1234567 " leaves 7 characters and is rejected;
        // the sign-up form asks for only 6.
        if (password.isEmpty() || password.length() < 8) {
            etPassword.setError("Le mot de passe doit contenir au moins 8 caractères");
            return;
        }

        // Préparer les données pour la requête POST
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        // The dialog is indeterminate and stays up until one of the two callbacks below dismisses
        // it.
        ProgressDialog dialog = ProgressDialog.show(requireContext(), "", "Connection...", true);

        HandleRequest.post(requireContext(), "/login", params, new HandleRequest.DataCallback() {
            @Override
            public void onDataReceived(JSONObject response) {
                // Dismissed before the isAdded check so the dialog closes even if the fragment was
                // left meanwhile; once detached, requireContext would throw, hence the early
                // return.
                dialog.dismiss();
                if (!isAdded()) return;
                try {
                    // Afficher le message de succès
                    Toast.makeText(requireContext(), "Connexion réussie!", Toast.LENGTH_LONG).show();

                    // Sauvegarder le token
                    String token = response.getString("token");
                    // Stored under the key "token"; apply writes in the background, so the save
                    // does not hold up starting MainActivity.
                    LandingActivity.edit.putString("token", token).apply();

                    // Rediriger vers MainActivity
                    Intent intent = new Intent(requireContext(), MainActivity.class);
                    startActivity(intent);

                } catch (JSONException e) {
                    Log.e("Login Error", "Error parsing response", e);
                    Toast.makeText(requireContext(), "Erreur lors de la connexion", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(JSONObject error) {
                dialog.dismiss();
                if (!isAdded()) return;
                try {
                    String errorMessage = "Erreur de connexion";
                    // The error object may be null or lack "message"; in both cases the generic
                    // text above is shown.
                    if (error != null && error.has("message")) {
                        errorMessage = error.getString("message");
                    }
                    Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show();
                    Log.e("API Error", error != null ? error.toString() : "Unknown error");
                } catch (JSONException e) {
                    Log.e("API Error", "Unknown error occurred");
                }
            }
        });
    }
}
