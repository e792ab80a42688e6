/*
 * Shows the registration form, checks six fields on the device, and posts them to the server's
 * /signup route through HandleRequest. onCreateView inflates the layout, applies the font, looks
 * up the fields and wires the single button to validateAndSignup. On a reply, the token in the
 * response is saved through LandingActivity's shared-preferences editor and MainActivity is
 * started. On an error, the server's message or a default one is toasted. A progress dialog covers
 * the request and each callback closes it.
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

import com.renvilia.mycar.LandingActivity;
import com.renvilia.mycar.MainActivity;
import com.renvilia.mycar.R;
import com.renvilia.mycar.Server.HandleRequest;
import com.renvilia.mycar.Utils.Font;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends Fragment {
    private EditText etFirstName, etLastName, etEmail, etPhone, etPassword, etConfirmPassword;
    private TextView btnSignup;
    private Font font;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.signup, container, false);

        font = new Font(requireContext());
        font.setFont(view, "font/Montserrat-Light.ttf");

        etLastName = view.findViewById(R.id.signup_lastName);
        etFirstName = view.findViewById(R.id.signup_firstName);
        etEmail = view.findViewById(R.id.signup_email);
        etPhone = view.findViewById(R.id.signup_phone);
        etPassword = view.findViewById(R.id.signup_password);
        etConfirmPassword = view.findViewById(R.id.signup_confirmPassword);
        btnSignup = view.findViewById(R.id.signup_button);

        btnSignup.setOnClickListener(v -> validateAndSignup());

        return view;
    }

    /**
     * Every value is trimmed first, then checked field by field from last name down to
     * confirmation; the first failure sets an error on that field and returns, so only one field
     * is flagged per tap.
     */
    private void validateAndSignup() {
        String lastName = etLastName.getText().toString().trim();
        String firstName = etFirstName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();

        if (lastName.isEmpty()) {
            etLastName.setError("Veuillez entrer votre nom");
            return;
        }
        if (firstName.isEmpty()) {
            etFirstName.setError("Veuillez entrer votre prénom");
            return;
        }
        // Same address pattern as the login form: the domain needs a dot, so "a@b" fails.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("Veuillez entrer un email valide");
            return;
        }
        // Only the trimmed length is checked, with no digit test: "0612 34" has 7 characters and
        // fails, while any 8 characters pass.
        if (phone.isEmpty() || phone.length() < 8) {
            etPhone.setError("Veuillez entrer un numéro valide");
            return;
        }
        // Six characters here, after trimming, against eight on the login form.
        if (password.isEmpty() || password.length() < 6) {
            etPassword.setError("Le mot de passe doit contenir au moins 6 caractères");
            return;
        }
        // Exact, case-sensitive comparison of the two trimmed values, so "Secret1" and "secret1"
        // do not match.
        if (!password.equals(confirmPassword)) {
            etConfirmPassword.setError("Les mots de passe ne correspondent pas");
            return;
        }

        // Préparer les données pour la requête POST
        Map<String, String> params = new HashMap<>();
        // Form field names sent to the server: nom for last name, prenom for first name, telephone
        // for phone.
        params.put("nom", lastName);
        params.put("prenom", firstName);
        params.put("email", email);
        params.put("telephone", phone);
        params.put("password", password);
        // The confirmation is sent too, even though it was already checked equal above.
        params.put("password_confirmation", confirmPassword);

        // Stays up until one of the callbacks dismisses it.
        ProgressDialog dialog = ProgressDialog.show(requireContext(), "", "Enregistrement...", true);

        HandleRequest.post(requireContext(), "/signup", params, new HandleRequest.DataCallback() {
            @Override
            public void onDataReceived(JSONObject response) {
                // Dismissed first so the dialog never outlives the request; the isAdded return
                // follows because requireContext throws once the fragment is detached.
                dialog.dismiss();
                if (!isAdded()) return;
                try {
                    Toast.makeText(requireContext(), "Inscription réussie!", Toast.LENGTH_LONG).show();

                    // Sauvegarder le token
                    String token = response.getString("token");
                    // Same key "token" as the login form, so either path leaves MainActivity the
                    // same stored value.
                    LandingActivity.edit.putString("token", token).apply();

                    // Rediriger vers MainActivity
                    startActivity(new Intent(requireContext(), MainActivity.class));

                } catch (JSONException e) {
                    Log.e("Signup Error", "Error parsing response", e);
                    Toast.makeText(requireContext(), "Erreur lors de l'inscription", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(JSONObject error) {
                dialog.dismiss();
                if (!isAdded()) return;
                try {
                    String errorMessage = "Erreur d'inscription";
                    // A null error, or one without "message", keeps the default text.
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
