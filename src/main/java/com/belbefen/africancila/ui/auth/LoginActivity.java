/*
 * Signs a user in with email and password or with Facebook, and sends password reset emails, with
 * each action first checking connectivity. Email sign-in goes through Firebase Auth and then reads
 * the user's document in the Firestore "user" collection. That document's "login", "admin" and
 * "type" fields decide whether the user may enter. On success it stores isLogin=1 and a numeric
 * type in the "login" preferences, which LoginTypeActivity reads to skip straight to MainActivity.
 * Facebook sign-in runs LoginManager, gets its result through onActivityResult into
 * mCallbackManager, turns the token into a Firebase credential and hands the profile to
 * FBComplete.
 */
package com.belbefen.africancila.ui.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.belbefen.africancila.R;
import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.utils.CheckInternetConn;
import com.belbefen.africancila.utils.Hide_Keyboard;
import com.tapadoo.alerter.Alerter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class LoginActivity extends AppCompatActivity {

    private EditText txtEmailLogin, txtPassLogin;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    /**
     * Used only by the Facebook flow: hidden again on cancel, on error or when the Firebase
     * sign-in fails, and left visible on success because the activity finishes.
     */
    private ProgressBar progressFB;

    //facebook login
    private CallbackManager mCallbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtEmailLogin = findViewById(R.id.txtEmailLogin);
        txtPassLogin = findViewById(R.id.txtPassLogin);

        progressFB = findViewById(R.id.progressFB);

        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        // The language code set here is what Firebase uses for messages it sends, such as the
        // reset email. The following useAppLanguage call sets it to the app's current locale, so
        // that call decides the final value.
        firebaseAuth.setLanguageCode("ar");
        firebaseAuth.useAppLanguage();

        //Go to RegisterActivity Activity Click
        findViewById(R.id.goToRegister).setOnClickListener((v) -> {
            startActivity(new Intent(this, RegisterActivity.class));
        });

        //Forget Password
        findViewById(R.id.forgetPassword).setOnClickListener((v) -> {
            // Create Connection object;
            boolean isConn = new CheckInternetConn(this).isConnection();
            // Checking connectivity before each action gives an offline user a local alert instead
            // of a failed Firebase call.
            if (isConn) {
                forgetPassword();
            } else {
                showAlert(getString(R.string.noInternet));
            }
        });

        //login click
        findViewById(R.id.loginButton).setOnClickListener((v) -> {
            // Create Connection object;
            boolean isConn = new CheckInternetConn(this).isConnection();
            if (isConn) {
                login();
            } else {
                showAlert(getString(R.string.noInternet));
            }
        });


        //Login Facebook
        mCallbackManager = CallbackManager.Factory.create();
        // The spinner is turned on before the Facebook screen opens, and only the callbacks
        // registered in loginFacebookClick or facebookSignInFirebase turn it off.
        findViewById(R.id.login_button).setOnClickListener((v -> {

            // Create Connection object;
            boolean isConn = new CheckInternetConn(LoginActivity.this).isConnection();
            if (isConn) {
                progressFB.setVisibility(View.VISIBLE);
                loginFacebookClick();
            } else {
                showAlert(getString(R.string.noInternet));
            }

        }));
    }

    //Login Facebook
    private void loginFacebookClick() {
        // Opens the Facebook login with email and public_profile read permissions. The result
        // arrives later through onActivityResult, which passes it to mCallbackManager, so the
        // callback registered next is in place before any result can be delivered.
        LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Only the token is used here; the spinner stays on until the Firebase
                        // exchange below completes.
                        facebookSignInFirebase(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        progressFB.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, "Canceled",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        progressFB.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, "Authentication failed. try again",
                                Toast.LENGTH_SHORT).show();
                    }


                });

    }

    private void facebookSignInFirebase(AccessToken accessToken) {

        // The Facebook token string becomes a Firebase credential, and signInWithCredential then
        // signs in the Firebase account tied to that Facebook user.
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, (task -> {
            if (task.isSuccessful()) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                // getPhotoUrl may be null, so the "image" extra is then null rather than a
                // toString call on null. The name and phone extras are passed exactly as Firebase
                // returns them, null included.
                String image = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null;
                String name = user.getDisplayName();
                String phone = user.getPhoneNumber();


                // FBComplete gets the profile fields plus fbLogin=true. finish() removes this
                // screen so Back does not return to it.
                Intent intent = new Intent(LoginActivity.this, FBComplete.class);
                intent.putExtra("fbLogin", true);
                intent.putExtra("name", name);
                intent.putExtra("phone", phone);
                intent.putExtra("image", image);
                startActivity(intent);
                finish();

            } else {
                progressFB.setVisibility(View.GONE);
                Toast.makeText(this, "Authentication failed. try again", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    //Login Facebook
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result must reach the CallbackManager, or the Facebook onSuccess,
        // onCancel and onError callbacks never run.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Forget Password
    private void forgetPassword() {
        // The dialog is created first and given its custom view afterwards, so the reset listener
        // can capture the dialog and dismiss it on success.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        AlertDialog dialog = alertDialog.create();
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_forget_password, null);
        dialog.setView(viewDialog);

        EditText emailAddressForget =
                viewDialog.findViewById(R.id.emailAddressForget);
        ProgressBar progressResetPassword =
                viewDialog.findViewById(R.id.progressResetPassword);
        viewDialog.findViewById(R.id.reset).setOnClickListener((view -> {

            String email = emailAddressForget.getText().toString().trim();
            // Input errors are shown with setError on the dialog's own field, which keeps the
            // dialog open for correction.
            if (email.isEmpty()) {
                emailAddressForget.setError(getString(R.string.mustEmail));
                return;
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailAddressForget.setError(getString(R.string.invalidEmail));
                return;
            }
            progressResetPassword.setVisibility(View.VISIBLE);
            // Any failed reset request shows the notFoundEmail toast, whatever the cause, and
            // leaves the dialog open with its spinner hidden.
            firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    progressResetPassword.setVisibility(View.GONE);
                    dialog.dismiss();
                    showAlert(getString(R.string.passwordSend));

                } else {
                    progressResetPassword.setVisibility(View.GONE);
                    Toast.makeText(this, getString(R.string.notFoundEmail), Toast.LENGTH_SHORT).show();
                }
            });
        }));

        dialog.show();

    }


    /**
     * Validates the two fields in order (email present, email pattern, password present, length).
     * The first failure focuses that field, shows an alert and stops. Valid input starts an async
     * chain of Firebase sign-in followed by a Firestore profile read.
     */
    private void login() {

        String email = txtEmailLogin.getText().toString().trim();
        String password = txtPassLogin.getText().toString().trim();
        if (email.isEmpty()) {
            txtEmailLogin.requestFocus();
            showAlert(getString(R.string.mustEmail));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            txtEmailLogin.requestFocus();
            showAlert(getString(R.string.invalidEmail));
            return;
        }
        if (password.isEmpty()) {
            txtPassLogin.requestFocus();
            showAlert(getString(R.string.mustPassword));
            return;
        }
        // Six characters is Firebase Auth's minimum password length, so shorter input is rejected
        // before any network call.
        if (password.length() < 6) {
            txtPassLogin.requestFocus();
            showAlert(getString(R.string.weekPassword));
            return;
        }
        //Hide Keyboard
        Hide_Keyboard.hideKeyboard(this);

        //progress Dialog
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so the user cannot act during the async chain. The branches below
        // dismiss it before they navigate or alert.
        progressDialog.setCancelable(false);
        progressDialog.show();


        // Sign-in success alone is not enough; the Firestore profile decides whether the user may
        // enter.
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (firebaseAuth.getCurrentUser() != null) {
                    String userId = firebaseAuth.getCurrentUser().getUid();
                    firestore.collection("user")
                            .document(userId)
                            .get()
                            .addOnCompleteListener(task1 -> {
                                if (task1.isSuccessful()) {
                                    // A signed-in account with no profile document is reported
                                    // with the same notFoundEmail text as an unknown email.
                                    if (task1.getResult().exists()) {
                                        // The checks run in this order: "login" false shows
                                        // deleteAccount, then "admin" true shows isAdmin. Only a
                                        // non-admin with login true is let in.
                                        boolean isAdmin = task1.getResult().getBoolean("admin");
                                        if (task1.getResult().getBoolean("login")) {
                                            String typeUser = task1.getResult().getString("type");
                                            if (!isAdmin) {

                                                // Maps the stored "type" text to an int by exact
                                                // match against two fixed strings, giving 1 or 2.
                                                // Any other text keeps 0, so for example a type
                                                // matching neither string is saved as type 0.
                                                int type = 0;

                                                if (typeUser.equals("\u062a\u0648\u0631\u064a\u062f \u0648\u062a\u0631\u0643\u064a\u0628")) {
                                                    type = 1;

                                                } else if (typeUser.equals("\u0645\u0647\u0646\u062f\u0633")) {
                                                    type = 2;
                                                }

                                                // isLogin=1 is the flag LoginTypeActivity checks at
                                                // startup. "type" stays here for later screens to
                                                // read.
                                                getSharedPreferences("login", MODE_PRIVATE)
                                                        .edit()
                                                        .putInt("isLogin", 1)
                                                        .putInt("type", type)
                                                        .apply();
                                                progressDialog.dismiss();
                                                startActivity(new Intent(this, MainActivity.class));
                                                finish();

                                            } else {
                                                progressDialog.dismiss();
                                                showAlert(getString(R.string.isAdmin));
                                            }

                                        } else {
                                            progressDialog.dismiss();
                                            showAlert(getString(R.string.deleteAccount));
                                        }
                                    } else {
                                        progressDialog.dismiss();
                                        showAlert(getString(R.string.notFoundEmail));
                                    }


                                } else {
                                    progressDialog.dismiss();
                                    // Rethrowing the task's exception lets the catch clauses pick
                                    // the message by exception class. A network failure gets the
                                    // noInternet text and anything else shows its own message.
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
                progressDialog.dismiss();
                // Sign-in failures go to handelError; Firestore read failures are handled inline
                // above.
                handelError(task);
            }
        });
    }


    /**
     * Picks an alert by the class of the auth exception. FirebaseAuthWeakPasswordException is a
     * subclass of FirebaseAuthInvalidCredentialsException, so it must be caught first or the code
     * would not compile. Bad credentials and an unknown or disabled user both show
     * user_is_Invalid, so the two cases look the same to the user.
     */
    private void handelError(Task<AuthResult> task) {
        try {
            throw task.getException();
        } catch (FirebaseAuthWeakPasswordException weak) {
            showAlert(getString(R.string.weak_password));
        } catch (FirebaseAuthInvalidCredentialsException malformed) {
            showAlert(getString(R.string.user_is_Invalid));
        } catch (FirebaseAuthUserCollisionException collision_credential) {
            showAlert(getString(R.string.user_is_signUp));
        } catch (FirebaseNetworkException network) {
            showAlert(getString(R.string.noInternet));
        } catch (FirebaseAuthInvalidUserException invalid_user) {
            showAlert(getString(R.string.user_is_Invalid));
        } catch (Exception e) {
            showAlert(e.getMessage());
        }
    }

    /**
     * Shows a 10,000 ms top banner that can also be closed by swiping or tapping. The blank lines
     * around the message pad the banner vertically.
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


    /**
     * Computes a SHA digest of each signing certificate and logs it in Base64 under "KeyHash:".
     * This is the key hash format Facebook Login asks for in its app settings. Any lookup or
     * digest failure is only printed.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.belbefen.africancila", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
