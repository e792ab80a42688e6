/*
 * Starts a request for the current user as soon as its view is created. On success it saves the
 * user id through LandingActivity's shared editor, greets the user by first name, opens
 * MainActivity and finishes the host activity. On error it shows the server's message, or a
 * connection message when there is none, and stays on this screen.
 */
package com.renvilia.mycar.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renvilia.mycar.LandingActivity;
import com.renvilia.mycar.MainActivity;
import com.renvilia.mycar.R;
import com.renvilia.mycar.Server.HandleRequest;
import com.renvilia.mycar.Utils.Font;

import org.json.JSONException;
import org.json.JSONObject;

public class Landing extends Fragment {
    Font font;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.landing, container, false);
        font = new Font(getContext());
        font.setFont(view, "font/Montserrat-Light.ttf");

        HandleRequest.getUser(getContext(), new HandleRequest.DataCallback() {
            @Override
            public void onDataReceived(JSONObject userData) {
                // An answer that comes after the screen was closed is dropped.
                if (!isAdded()) return;
                try {
                    // Get the user data from the response
                    int user_id = userData.getInt("id");
                    String user_name = userData.getString("prenom");

                    // Saved under "user_id"; apply writes it to storage in the background.
                    LandingActivity.edit.putInt("user_id", user_id).apply();

                    // Display a welcome message
                    Toast.makeText(getContext(), "Bienvenue " + user_name, Toast.LENGTH_LONG).show();

                    // Start the MainActivity
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    // Finishing removes this screen from the back stack.
                    startActivity(intent);

                    // Close the activity
                    requireActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Erreur lors de la lecture des données utilisateur", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(JSONObject error) {
                if (!isAdded()) return;
                try {
                    // getString throws when "message" is missing, which switches to the generic
                    // connection message.
                    Toast.makeText(getContext(), error.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "Erreur de connexion au serveur", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }


}
