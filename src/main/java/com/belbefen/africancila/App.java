package com.belbefen.africancila;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

/**
 * Initialises at process start the SDKs that a phone would start through their content providers:
 * FirebaseApp (for FirebaseInstanceId) and the Facebook SDK (for LoginManager).
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
    }
}
