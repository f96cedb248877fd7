/*
 * Registers an account by checking the form locally, creating a Firebase Auth user, and then
 * writing a profile document keyed by the new uid into the Firestore "user" collection. The fields
 * written there, including login=true, admin=false and the selected type, are what LoginActivity
 * checks on sign-in. A non-dismissable progress banner covers both async steps, and on success a
 * dialog sends the user on to LoginActivity.
 */
package com.belbefen.africancila.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.hbb20.CountryCodePicker;
import com.belbefen.africancila.R;
import com.belbefen.africancila.utils.CheckInternetConn;
import com.belbefen.africancila.utils.Hide_Keyboard;
import com.tapadoo.alerter.Alerter;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity {
    private EditText txtEmailRegister, txtPassRegister, txtUserNameRegister, txtPhoneNumberRegister,
            txtCityRegister;
    private Spinner spinnerType;
    /**
     * Default country name stored in the profile unless the picker is changed; the listener set at
     * the end of onCreate replaces it with the selected country's name.
     */
    private String country = "مصر";
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    private CountryCodePicker ccp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        txtEmailRegister = findViewById(R.id.txtEmailRegister);
        txtPassRegister = findViewById(R.id.txtPassRegister);
        txtUserNameRegister = findViewById(R.id.txtUserNameRegister);
        txtPhoneNumberRegister = findViewById(R.id.txtPhoneNumberRegister);
        spinnerType = findViewById(R.id.spinnerType);
        txtCityRegister = findViewById(R.id.txtCityRegister);
        ccp = findViewById(R.id.codeSelected);

        //initialize instance firebase
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        //go to LoginActivity
        findViewById(R.id.goToLogin).setOnClickListener((v) -> {
            startActivity(new Intent(this, LoginActivity.class));
        });

        //Create New Account Click
        findViewById(R.id.createAccountRegister).setOnClickListener((v -> {

            // Create Connection object;
            boolean isConn = new CheckInternetConn(this).isConnection();
            if (isConn) {
                createNewAccount();
            } else {
                showAlert(getString(R.string.noInternet));
            }

        }));

        ccp.setOnCountryChangeListener(() -> country = ccp.getSelectedCountryName());
    }

    /**
     * Validation runs from the email field down to the type spinner. The first failing check
     * focuses that field, shows an alert and returns, so only one problem is reported per tap.
     */
    private void createNewAccount() {
        String email = txtEmailRegister.getText().toString().trim();
        String password = txtPassRegister.getText().toString().trim();
        String username = txtUserNameRegister.getText().toString().trim();
        String phone = txtPhoneNumberRegister.getText().toString().trim();
        String city = txtCityRegister.getText().toString().trim();

        if (email.isEmpty()) {
            txtEmailRegister.requestFocus();
            showAlert(getString(R.string.mustEmail));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            txtEmailRegister.requestFocus();
            showAlert(getString(R.string.invalidEmail));
            return;
        }
        if (password.isEmpty()) {
            txtPassRegister.requestFocus();
            showAlert(getString(R.string.mustPassword));
            return;
        }
        if (password.length() < 6) {
            txtPassRegister.requestFocus();
            showAlert(getString(R.string.weekPassword));
            return;
        }

        if (username.isEmpty()) {
            txtUserNameRegister.requestFocus();
            showAlert(getString(R.string.mustName));
            return;
        }
        if (phone.isEmpty()) {
            txtPhoneNumberRegister.requestFocus();
            showAlert(getString(R.string.mustPhone));
            return;
        }
        // Counts the trimmed text only, since the picker adds no dialing code to the stored phone.
        // For example, a 10-character number is rejected and an 11-character one passes.
        if (phone.length() < 11) {
            txtPhoneNumberRegister.requestFocus();
            showAlert(getString(R.string.InvalidPhone));
            return;
        }

        if (city.isEmpty()) {
            txtCityRegister.requestFocus();
            showAlert(getString(R.string.mustCity));
            return;
        }

        // Position 0 of the spinner is treated as a prompt, so a real type must be picked.
        if (spinnerType.getSelectedItemPosition() == 0) {
            showAlert(getString(R.string.pleaseChooseTypeRegistration));
            return;
        }

        //Hide Keyboard
        Hide_Keyboard.hideKeyboard(this);

        // This banner has no duration and blocks outside touches, so the user waits. Both
        // completion paths call Alerter.hide before showing a result.
        Alerter.create(RegisterActivity.this)
                .setText("\n \n " +getString(R.string.pleaseWait) + "\n \n")
                .enableVibration(true)
                .setBackgroundColorInt(getResources().getColor(R.color.colorPrimaryDark))
                .setProgressColorInt(getResources().getColor(R.color.white))
                .enableProgress(true)
                .disableOutsideTouch()
                .show();

        firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (firebaseAuth.getCurrentUser() != null) {

                    String userId = firebaseAuth.getCurrentUser().getUid();
                    // The device's Firebase messaging token is saved in the profile under the key
                    // "tokin".
                    String tokin = FirebaseInstanceId.getInstance().getToken();
                    Map<String, Object> map = new HashMap<>();

                    map.put("id_user", userId);
                    map.put("email", email);
                    map.put("name", username);
                    map.put("phone", phone);
                    map.put("country", country);
                    map.put("city", city);
                    // login=true and admin=false are exactly the values LoginActivity requires to
                    // let this account in.
                    map.put("login", true);
                    map.put("admin", false);
                    // Firestore fills in the server's time when the write is applied, not the
                    // device clock.
                    map.put("timestamp", FieldValue.serverTimestamp());
                    map.put("image", "no");
                    map.put("tokin", tokin);
                    // Stores the selected spinner item. LoginActivity reads "type" as a string and
                    // matches it against two fixed strings, so the spinner entries must equal
                    // those texts to map to type 1 or 2.
                    map.put("type", spinnerType.getSelectedItem());

                    // set() writes the whole map, replacing any document already stored under this
                    // uid.
                    firestore.collection("user")
                            .document(userId)
                            .set(map)
                            .addOnCompleteListener(task1 -> {
                                if (task1.isSuccessful()) {
                                    Alerter.hide();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setMessage(getString(R.string.accountCreatedSuccessfully));
                                    // Registration does not save the isLogin flag, so the user
                                    // still signs in through LoginActivity, which is where that
                                    // flag is written.
                                    builder.setPositiveButton(getString(R.string.OK), (dialog, which) -> {
                                        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                        finish();
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } else {
                                    Alerter.hide();
                                    try {
                                        throw task1.getException();
                                    } catch (FirebaseNetworkException network) {
                                        showAlert(getString(R.string.noInternet));
                                    } catch (Exception e) {
                                        showAlert(e.getMessage());
                                    }
                                }
                            });


                }

            } else {
                Alerter.hide();
                handelError(task);
            }
        });

    }

    /**
     * Unlike the LoginActivity version, there is no FirebaseAuthInvalidCredentialsException
     * branch, so a rejected email or credential shows the exception's own message. An invalid user
     * also shows the raw message.
     */
    private void handelError(Task<AuthResult> task) {
        try {
            throw task.getException();
        } catch (FirebaseAuthWeakPasswordException weak) {
            showAlert(getString(R.string.weak_password));
        } catch (FirebaseAuthUserCollisionException collision_credential) {
            showAlert(getString(R.string.user_is_signUp));
        } catch (FirebaseNetworkException network) {
            showAlert(getString(R.string.noInternet));
        } catch (FirebaseAuthInvalidUserException invalid_user) {
            showAlert(invalid_user.getMessage());
        } catch (Exception e) {
            showAlert(e.getMessage());
        }
    }

    /**
     * Same 10,000 ms tap- or swipe-dismissable banner used by LoginActivity.
     */
    private void showAlert(String message) {
        Alerter.create(this)
                .setText("\n \n " + message + "\n \n")
                .enableSwipeToDismiss()
                .enableVibration(true)
                .setDuration(10000)
                .setBackgroundColorInt(getResources().getColor(R.color.colorPrimaryDark))
                .setOnClickListener((v) -> {
                    Alerter.hide();
                })
                .show();
    }
}
