/*
 * Completes a profile after Facebook sign-in by writing the signed-in user's document in the
 * Firestore "user" collection. On create, getData reads that document. If it exists, the stored
 * type becomes a spinner selection, a type code and a login flag are saved in the "login"
 * preferences, and MainActivity replaces this screen. Otherwise the form is filled from the intent
 * extras. saveChange checks the form, writes the whole document, saves the same preferences and
 * opens MainActivity after OK; a cropped picture is uploaded to Storage and saveChange runs
 * straight after.
 */
package com.belbefen.africancila.ui.auth;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.hbb20.CountryCodePicker;
import com.belbefen.africancila.R;
import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.utils.CheckInternetConn;
import com.belbefen.africancila.utils.Glide_Error;
import com.belbefen.africancila.utils.Hide_Keyboard;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class FBComplete extends AppCompatActivity {
    private EditText txtUserNameFB, txtPhoneNumberFB, txtCityRegister;
    private TextView finishAccountFB;
    private CircleImageView imageUserFB;
    private Spinner spinnerType;
    private ImageView uploadImageFB;
    private String userID;
    /**
     * Country name written by saveChange; it keeps this default until the picker reports a change
     * through the listener set in onCreate.
     */
    private String country = "مصر";
    private ProgressBar progressbarFB;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    private CountryCodePicker ccp;

    private StorageReference storageReference;

    /**
     * Local Uri of the last successful crop; uploadImage sends nothing while it is null.
     */
    private Uri imageUri = null;
    /**
     * Download URL of the last finished upload on this screen, so of the signed-in user.
     * saveChange prefers it over the image extra.
     */
    private String ImageURL;

    /**
     * Set from the intent extras only when getData finds no document. saveChange uses imageFB as
     * the fallback picture, while its own local name and phone shadow the other two.
     */
    private String name, phone, imageFB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fbcomplete);

        txtUserNameFB = findViewById(R.id.txtUserNameFB);
        txtPhoneNumberFB = findViewById(R.id.txtPhoneNumberFB);
        spinnerType = findViewById(R.id.spinnerType);
        finishAccountFB = findViewById(R.id.finishAccountFB);
        uploadImageFB = findViewById(R.id.uploadImageFB);
        imageUserFB = findViewById(R.id.imageUserFB);
        progressbarFB = findViewById(R.id.progressbarFB);
        txtCityRegister = findViewById(R.id.txtCityRegister);
        ccp = findViewById(R.id.codeSelectedFB);

        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        storageReference = FirebaseStorage.getInstance().getReference();

        // The read is asynchronous, so onCreate goes on to wire the buttons before any result
        // arrives.
        getData();

        finishAccountFB.setOnClickListener(v -> {
            CheckInternetConn checkInternetConn = new CheckInternetConn(FBComplete.this);
            if (checkInternetConn.isConnection())
                saveChange();
            else
                showAlert(getString(R.string.offline_uploading));

        });

        uploadImageFB.setOnClickListener(v -> setImageFromImageCroping());

        // Keeps country in step with the picker; the value is read only when saveChange builds the
        // document.
        ccp.setOnCountryChangeListener(() -> country = ccp.getSelectedCountryName());

    }

    /**
     * With no signed-in user it does nothing and the bar stays as laid out. Otherwise the bar
     * shows until the read completes and is hidden on every outcome.
     */
    private void getData() {
        if (firebaseAuth.getCurrentUser() != null) {
            progressbarFB.setVisibility(View.VISIBLE);
            String id = firebaseAuth.getCurrentUser().getUid();
            firestore.collection("user").document(id).get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if(document.exists()){
                        int type;

                        // Turns the stored type label into a code from 3 down to 0; any other
                        // label gives -1.
                        switch (document.getString("type")) {
                            case "مورد":
                                type = 3;
                                break;
                            case "توريد وتركيب":
                                type = 2;
                                break;
                            case "صنيعي":
                                type = 1;
                                break;
                            case "مهندس":
                                type = 0;
                                break;
                            default:
                                type = -1;
                        }
                        // spinner position of the stored type (position 0 is the hint)
                        switch (type) {
                            // Each code moves up by one, e.g. code 2 becomes position 3, and -1
                            // becomes position 0.
                            case 0:
                                type = 1;
                                break;
                            case 1:
                                type = 2;
                                break;
                            case 2:
                                type = 3;
                                break;
                            case 3:
                                type = 4;
                                break;
                            default:
                                type = 0;
                                break;
                        }

                        spinnerType.setSelection(type);
                        progressbarFB.setVisibility(View.GONE);
                        // The code saved in preferences comes from the label now selected in the
                        // spinner: 1 and 2 for two specific labels, 0 for any other.
                        String label = spinnerType.getSelectedItem().toString();
                        int isType;
                        if(label.equals("توريد وتركيب"))
                            isType = 1;
                        else if(label.equals("مهندس"))
                            isType = 2;
                        else
                            isType = 0;

                        // The flag and type code are stored before MainActivity starts, so a
                        // returning user skips the form; apply writes them in the background.
                        getSharedPreferences("login", MODE_PRIVATE).edit().putInt("isLogin", 1).putInt("type", isType).apply();
                        startActivity(new Intent(FBComplete.this, MainActivity.class));
                        // Finishing removes this screen, so Back from MainActivity does not return
                        // here.
                        finish();
                    }else {
                        Intent intent = getIntent();
                        name = intent.getStringExtra("name");
                        phone = intent.getStringExtra("phone");
                        imageFB = intent.getStringExtra("image");
                        boolean isCheck = intent.getBooleanExtra("fbLogin", false);
                        // Extras fill the form only when fbLogin is true and at least one of the
                        // three is non-null; otherwise the fields keep their layout contents.
                        if (isCheck && (name != null || phone != null || imageFB != null)) {
                            txtUserNameFB.setText(name);
                            txtPhoneNumberFB.setText(phone);
                            if (imageFB != null && Glide_Error.isValidContextForGlide(FBComplete.this))
                                Glide.with(FBComplete.this).load(imageFB).into(imageUserFB);
                        }
                        progressbarFB.setVisibility(View.GONE);
                    }

                } else {
                    progressbarFB.setVisibility(View.GONE);
                    try {
                        // Rethrowing lets the catch clauses pick the message: a network failure
                        // shows the no-internet text, any other failure shows its own message.
                        throw task.getException();
                    } catch (FirebaseNetworkException networkException) {
                        showAlert(getString(R.string.noInternet));
                    } catch (Exception e) {
                        showAlert(e.getMessage());
                    }
                }
            });

        }
    }

    /**
     * super is not called, so Back never closes this screen; it only shows the reminder.
     */
    @Override
    public void onBackPressed() {
        showAlert(getString(R.string.Mustcomplete));
    }

    /**
     * Checks name, city, phone, phone length and spinner choice in that order and stops at the
     * first failure. For example, a filled form with phone "01234567890" (11 characters) passes
     * the length check but still fails while the spinner is at position 0. With no signed-in user
     * it does nothing.
     */
    private void saveChange() {
        if (firebaseAuth.getCurrentUser() != null) {
            userID = firebaseAuth.getCurrentUser().getUid();

            String name = txtUserNameFB.getText().toString().trim();
            String phone = txtPhoneNumberFB.getText().toString().trim();
            String city = txtCityRegister.getText().toString().trim();

            if (name.isEmpty()) {
                showAlert(getString(R.string.mustName));
                txtUserNameFB.requestFocus();
                return;
            } else if (city.isEmpty()) {
                txtCityRegister.requestFocus();
                showAlert(getString(R.string.mustCity));
                return;
            } else if (phone.isEmpty()) {
                showAlert(getString(R.string.mustPhone));
                txtPhoneNumberFB.requestFocus();
                return;
            } else if (phone.length() < 11) {
                showAlert(getString(R.string.mustPhone11));
                txtPhoneNumberFB.requestFocus();
                return;
            } else if (spinnerType.getSelectedItemPosition() == 0) {
                showAlert(getString(R.string.pleaseChooseTypeRegistration));
                return;
            }

            Hide_Keyboard.hideKeyboard(FBComplete.this);

            // Not cancelable, so no second save can start while the write is pending; both
            // branches of the listener dismiss it.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.uploading));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // set replaces the whole document, so every field the app relies on must be in this
            // map.
            DocumentReference documentReference = firestore.collection("user").document(userID);
            String tokin = FirebaseInstanceId.getInstance().getToken();
            Map<String, Object> user = new HashMap<>();
            user.put("id_user", userID);
            user.put("email", "fb");
            user.put("pass", "fb");
            user.put("name", name);
            user.put("phone", phone);
            user.put("country", country);
            user.put("city", city);
            // Firestore fills in the server's time when the write is applied, not the device
            // clock.
            user.put("timestamp", FieldValue.serverTimestamp());
            user.put("login", true);
            user.put("admin", false);
            user.put("tokin", tokin);
            // The selected spinner item is stored as the type; getData later maps this label back
            // to a spinner position.
            user.put("type", spinnerType.getSelectedItem());
            // Picture choice: the uploaded URL first, then the image extra, else "no". For
            // example, no upload and no extra gives "no", the marker UpdateProfileActivity treats
            // as no picture.
            if (ImageURL == null && imageFB == null)
                user.put("image", "no");
            else if (ImageURL != null)
                user.put("image", ImageURL);
            else
                user.put("image", imageFB);

            documentReference.set(user).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // Same label-to-code rule as getData, so a saved and a returning user get the
                    // same code.
                    String label = spinnerType.getSelectedItem().toString();
                    int isType;
                    if(label.equals("توريد وتركيب"))
                        isType = 1;
                    else if(label.equals("مهندس"))
                        isType = 2;
                    else
                        isType = 0;

                    // Preferences are written before the dialog, so they are already set when OK
                    // opens MainActivity.
                    getSharedPreferences("login", MODE_PRIVATE).edit().putInt("isLogin", 1).putInt("type", isType).apply();

                    progressDialog.dismiss();
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setCancelable(false);
                    alert.setMessage(getString(R.string.saveData));
                    // OK is the only way out of the non-cancelable dialog; finishing keeps Back
                    // from MainActivity off this screen.
                    alert.setPositiveButton(getString(R.string.OK), (dialog, which) -> {
                        startActivity(new Intent(FBComplete.this, MainActivity.class));
                        finish();
                    });

                    alert.create().show();
                } else {
                    progressDialog.dismiss();
                    try {
                        throw task.getException();
                    } catch (FirebaseNetworkException networkException) {
                        showAlert(getString(R.string.noInternet));
                    } catch (Exception e) {
                        showAlert(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Not cancelable, so the user must tap OK to close it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK), null).create().show();
    }

    /**
     * Below API 23 the picker opens at once. Above it, a missing permission is requested with code
     * 1 and the picker is not opened on this tap.
     */
    private void setImageFromImageCroping() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(FBComplete.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.permissionDenied), Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(FBComplete.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                OpenGalleryImagePicker();
            }
        } else {
            OpenGalleryImagePicker();
        }
    }

    /**
     * The crop library answers with CROP_IMAGE_ACTIVITY_REQUEST_CODE, which onActivityResult
     * handles.
     */
    private void OpenGalleryImagePicker() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(FBComplete.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the crop screen's request code is handled. Other results go to the base class alone.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // A cancelled crop matches neither branch, so the preview and imageUri stay unchanged.
            if(resultCode == RESULT_OK) {
                imageUri = result.getUri();
                imageUserFB.setImageURI(imageUri);
                uploadImage();
            } else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                Toast.makeText(FBComplete.this, "Error : " + result.getError(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing without a signed-in user or an image, and shows the offline alert when the
     * check fails. The file goes to profile_image_user/<uid>.jpg, replacing any earlier upload for
     * the same user.
     */
    private void uploadImage() {
        if (firebaseAuth.getCurrentUser() != null) {
            CheckInternetConn checkInternetConn = new CheckInternetConn(FBComplete.this);
            if(checkInternetConn.isConnection()) {
                if (imageUri != null) {
                    userID = firebaseAuth.getCurrentUser().getUid();

                    ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setTitle(getString(R.string.uploading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    StorageReference ref = storageReference.child("profile_image_user").child(userID + ".jpg");
                    ref.putFile(imageUri)
                            .addOnProgressListener(snapshot -> {
                                // Percent of bytes sent, e.g. 3000 of 4000 bytes gives 75.0, shown
                                // as "upload 75%".
                                double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                                progressDialog.setMessage("upload " + (int) progress + "%");
                            })
                            .continueWithTask(task -> {
                                // Rethrowing passes the upload failure down the chain, so no URL
                                // is requested for a file that was not stored.
                                if (!task.isSuccessful()) {
                                    throw task.getException();
                                }
                                return ref.getDownloadUrl();
                            })
                            .addOnCompleteListener(task -> {
                                if(task.isSuccessful()) {
                                    progressDialog.dismiss();
                                    ImageURL = task.getResult().toString();
                                    // saveChange runs the full form checks; when they fail, the
                                    // URL waits in ImageURL and is used on the next tap of the
                                    // finish button.
                                    saveChange();
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(FBComplete.this, " Error in addOnCompleteListener " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }else {
                showAlert(getString(R.string.offline_uploading));
            }
        }
    }
}
