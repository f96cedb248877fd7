/*
 * Applies the language saved in preferences, then moves straight on to LoginTypeActivity and
 * finishes, so Back does not return here. No layout is ever shown.
 */
package com.belbefen.africancila.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belbefen.africancila.ui.auth.LoginTypeActivity;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Apply the saved language
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        String language = prefs.getString("Language", null);
        // A missing or empty value leaves the device language in place.
        if ((language != null) && (language.length() > 0)) {
            // The process default locale and this context's resources both switch to the saved
            // language.
            Locale myLocale = new Locale(language);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        startActivity(new Intent(this, LoginTypeActivity.class));
        finish();
    }
}
