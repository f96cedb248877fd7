/*
 * Lets the signed-in user edit the name, phone and picture stored in their document of the
 * Firestore "user" collection, keyed by their auth uid. onStart fills the fields once from the
 * extras "name", "phone" and "image", where "image" equal to "no" means the user has no picture.
 * Picking a picture opens the crop screen, and onActivityResult hands its result to uploadImage.
 * After the upload to Storage, the download URL is kept in ImageURL and saveChange runs at once,
 * so a new picture also saves the name and phone now in the fields. The save button runs the same
 * saveChange after a connectivity check, and a successful write closes the screen once OK is
 * tapped.
 */
package com.belbefen.africancila.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.belbefen.africancila.R;
import com.belbefen.africancila.utils.CheckInternetConn;
import com.belbefen.africancila.utils.Glide_Error;
import com.belbefen.africancila.utils.Hide_Keyboard;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class UpdateProfileActivity extends AppCompatActivity {
    private CircleImageView imageUserUpdateProfile;
    /**
     * Local Uri of the last successful crop; uploadImage sends nothing while it is still null.
     */
    private Uri imageUri = null;
    private String userID;
    private EditText nameUpdateProfile,phoneUpdateProfile;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    /**
     * Root of the default Storage bucket; uploads go to profile_image_user/<uid>.jpg, so each new
     * picture replaces the same object for that user.
     */
    private StorageReference storageReference;
    /**
     * Download URL of the last finished upload on this screen, so of the signed-in user.
     * saveChange sends it only when it is non-null.
     */
    private String ImageURL;
    /**
     * Not kept in saved instance state, so a recreated activity starts with false and fills the
     * fields from the extras again.
     */
    private boolean isFilled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        imageUserUpdateProfile = findViewById(R.id.imageUserUpdateProfile);
        nameUpdateProfile = findViewById(R.id.nameUpdateProfile);
        phoneUpdateProfile = findViewById(R.id.phoneUpdateProfile);

        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        storageReference = FirebaseStorage.getInstance().getReference();

        findViewById(R.id.uploadImageUpdateProfile).setOnClickListener(v -> setImageFromImageCroping());

        findViewById(R.id.saveChangeUpdateProfile).setOnClickListener(v -> {
            CheckInternetConn checkInternetConn = new CheckInternetConn(UpdateProfileActivity.this);
            // When isConnection reports false, only the offline alert is shown and nothing is
            // written.
            if(checkInternetConn.isConnection())
                saveChange();
            else
                showAlert(getString(R.string.offline_uploading));

        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, with an alert and focus
     * on that field. For example, name "Sam" with phone "0123456789" passes the first two checks
     * but fails the length check, since 10 < 11. With no signed-in user it does nothing at all.
     */
    private void saveChange() {
        if (firebaseAuth.getCurrentUser() != null) {
            userID = firebaseAuth.getCurrentUser().getUid();

            String name = nameUpdateProfile.getText().toString().trim();
            String phone = phoneUpdateProfile.getText().toString().trim();

            if (name.isEmpty()) {
                showAlert(getString(R.string.mustName));
                nameUpdateProfile.requestFocus();
                return;
            }else if (phone.isEmpty()) {
                showAlert(getString(R.string.mustPhone));
                phoneUpdateProfile.requestFocus();
                return;
            }else if (phone.length() < 11) {
                showAlert(getString(R.string.mustPhone11));
                phoneUpdateProfile.requestFocus();
                return;
            }

            Hide_Keyboard.hideKeyboard(UpdateProfileActivity.this);

            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.uploading));
            // Not cancelable, so the user cannot leave it and start another save while the write
            // is pending; each branch of the listener dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Firestore update changes only the listed fields and fails when the document does not
            // exist, so the other stored fields keep their values.
            DocumentReference documentReference = firestore.collection("user").document(userID);
            Map<String, Object> user = new HashMap<>();
            user.put("name", name);
            user.put("phone", phone);
            // Without a finished upload the image field is left out, so the stored picture stays
            // as it was.
            if(ImageURL != null)
                user.put("image", ImageURL);



            documentReference.update(user).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    progressDialog.dismiss();
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setCancelable(false);
                    alert.setMessage(getString(R.string.dataIsUpdated));
                    // The success dialog cannot be dismissed except by OK, which finishes this
                    // activity.
                    alert.setPositiveButton(getString(R.string.OK), (dialog, which) -> finish());

                    alert.create().show();
                } else {
                    progressDialog.dismiss();
                    // A network failure shows the no-internet message, any other its own message.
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
     * Cancelable dialog whose single OK button only closes it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setPositiveButton(getString(R.string.OK), null);
        alert.create().show();
    }

    private void setImageFromImageCroping() {
        // Below API 23 there are no runtime permissions, so the picker opens at once. Above it, a
        // missing permission is requested with code 1 and the picker is not opened on this tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(UpdateProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.permissionDenied), Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(UpdateProfileActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                OpenGalleryImagePicker();
            }
        } else {
            OpenGalleryImagePicker();
        }
    }

    /**
     * The crop library runs its own pick-and-crop screen and answers with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE, which onActivityResult handles.
     */
    private void OpenGalleryImagePicker() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(UpdateProfileActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the crop screen's result is handled here. Any other goes to the base class alone.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // A cancelled crop matches neither branch, so the preview and imageUri stay unchanged.
            if(resultCode == RESULT_OK) {
                imageUri = result.getUri();
                // The preview shows the local file before the upload starts.
                imageUserUpdateProfile.setImageURI(imageUri);
                uploadImage();
            } else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                Toast.makeText(UpdateProfileActivity.this, "Error : " + result.getError(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing without a signed-in user or an image, and shows the offline alert when the
     * check fails. The upload is chained to a download-URL request, so the single complete
     * listener sees either the URL or the first failure.
     */
    private void uploadImage() {
        if (firebaseAuth.getCurrentUser() != null) {
            CheckInternetConn checkInternetConn = new CheckInternetConn(UpdateProfileActivity.this);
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
                                // Percent of bytes sent, e.g. 512 of 2048 bytes gives 25.0, shown
                                // as "upload 25%".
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
                                    // saveChange validates the fields again; when they fail, the
                                    // URL stays in ImageURL and is sent on the next save.
                                    saveChange();
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(UpdateProfileActivity.this, " Error in addOnCompleteListener " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }else {
                showAlert(getString(R.string.offline_uploading));
            }
        }
    }

    /**
     * Fills the fields from the extras on the first start alone, so the user's edits stay when
     * the screen comes back from the crop screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isFilled)
            return;
        isFilled = true;
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String phone = intent.getStringExtra("phone");
        String image = intent.getStringExtra("image");

        nameUpdateProfile.setText(name);
        phoneUpdateProfile.setText(phone);
        // "no" is the marker for no picture, so the layout's own image stays in place.
        if(!image.equals("no") && Glide_Error.isValidContextForGlide(UpdateProfileActivity.this))
            Glide.with(UpdateProfileActivity.this).load(image).into(imageUserUpdateProfile);
    }
}
