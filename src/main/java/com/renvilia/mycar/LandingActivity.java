/*
 * Picks the first screen from the saved login token. With no token in the markbti preferences it
 * clears user_id and shows the Login fragment; otherwise it shows the Landing fragment in the same
 * container.
 */
package com.renvilia.mycar;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvilia.mycar.Fragments.Landing;
import com.renvilia.mycar.Fragments.Login;
import com.renvilia.mycar.Utils.Font;

public class LandingActivity extends AppCompatActivity {
    public static SharedPreferences pref;
    public static Font font;
    public static String token;
    public static SharedPreferences.Editor edit;
    public static FragmentManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_activity);

        // MainActivity opens the same "markbti" file.
        pref = getApplicationContext().getSharedPreferences("markbti", MODE_PRIVATE);
        edit = pref.edit();
        // getString returns null when no token has been stored, which selects the login path.
        token = pref.getString("token",null);

        if (token == null) {
            // MainActivity treats a user_id of 0, which is also the default when the key is
            // absent, as logged out and sends the user back here. apply writes the change
            // asynchronously.
            edit.remove("user_id").apply();
            manager=getSupportFragmentManager();
            FragmentTransaction transaction=manager.beginTransaction();
            transaction.replace(R.id.landing_frame,new Login());
            transaction.commit();
        } else {
            manager=getSupportFragmentManager();
            FragmentTransaction transaction=manager.beginTransaction();
            transaction.replace(R.id.landing_frame,new Landing());
            transaction.commit();
        }
    }
}
