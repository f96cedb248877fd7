/*
 * Start screen that sends a returning user straight to MainActivity when the "login" preferences
 * hold isLogin=1, and otherwise offers registration or login. It also switches the app between
 * Arabic and English. The choice is saved under "Language" in CommonPrefs, applied to the
 * resources, and the app is restarted from SplashActivity in a cleared task.
 */
package com.belbefen.africancila.ui.auth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belbefen.africancila.R;
import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.ui.SplashActivity;

import java.util.Locale;

public class LoginTypeActivity extends AppCompatActivity {

    private int langState;
    private TextView textLanguage;
    private Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_type);

        textLanguage = findViewById(R.id.textLanguage);
        // Runs before the login check so the language label and langState are set even though the
        // screen may close at once.
        loadLang();

        //is login
        SharedPreferences shp = getSharedPreferences("login", MODE_PRIVATE);

        // LoginActivity writes this flag after a successful sign-in. finish() closes this screen,
        // but the listeners below are still attached before onCreate returns.
        if (shp.getInt("isLogin", 0) == 1) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        findViewById(R.id.goToRegister).setOnClickListener(v -> {
            startActivity(new Intent(this, RegisterActivity.class));
        });

        findViewById(R.id.goToLogin).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
        });

        //Change Language
        findViewById(R.id.layoutLanguage).setOnClickListener((v -> {

            // langState 0 means Arabic is current (or nothing is saved), so a tap switches to
            // English; state 1 switches back to Arabic.
            if (langState == 0) {
                changeLang("en");
            } else {
                changeLang("ar");
            }

        }));
    }

    private void changeLang(String lang) {
        // An empty code is ignored, so no empty language is ever saved or applied.
        if (lang.equalsIgnoreCase(""))
            return;
        myLocale = new Locale(lang);
        saveLocale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Updating the configuration changes only later resource lookups. Starting SplashActivity
        // with NEW_TASK and CLEAR_TASK rebuilds every screen in the new locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void saveLocale(String lang) {
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Language", lang);
        editor.apply();
    }

    private void loadLang() {
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        // When nothing is saved, langState keeps its default 0 and the label reads "English", so
        // the first tap switches to English.
        String language = prefs.getString("Language", null);
        if ((language != null) && (language.length() > 0)) {
            if (language.equals("ar")) {
                langState = 0;
                textLanguage.setText("English");
            } else if (language.equals("en")) {
                langState = 1;
                textLanguage.setText("عربى");
            }
        } else {
            textLanguage.setText("English");

        }
    }
}
