/*
 * Collects a description, an address, a required cropped image and an optional PDF, then stores
 * them as a new document in the "transReservation" Firestore collection. Sending runs as a chain:
 * the send button validates, uploadImage stores the image in Firebase Storage under trans/<uid>/,
 * uploadPDF runs when a PDF was picked, and Save writes the document. Each step starts from the
 * completion callback of the one before it. Download URLs pass between steps through imageURL and
 * linkPDF. File choices come back through onActivityResult, which sets imageUri from the crop
 * screen and sets pdf plus its shown name from the document picker.
 */
package com.belbefen.africancila.fragment.bottom.trans;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.belbefen.africancila.R;
import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.utils.CheckInternetConn;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TransFragment extends Fragment {
    private EditText descTrans, addressTrans;
    private ImageView uploadImageTrans;
    private TextView pdfName;
    /**
     * Null until the crop screen returns a result. The send button refuses to start while it is
     * null.
     */
    private Uri imageUri = null;
    private FirebaseFirestore firestore;
    private FirebaseAuth firebaseAuth;
    private StorageReference storageReference;
    /**
     * Null means no PDF was chosen, so the chain goes straight from uploadImage to Save.
     */
    private Uri pdf = null;
    /**
     * Download URLs set by the upload callbacks and read by Save. Because they are static, they
     * belong to the class rather than to this fragment instance.
     */
    private static String imageURL, linkPDF;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trans, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        descTrans = view.findViewById(R.id.descTrans);
        addressTrans = view.findViewById(R.id.addressTrans);
        uploadImageTrans = view.findViewById(R.id.uploadImageTrans);
        pdfName = view.findViewById(R.id.pdfName);

        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        storageReference = FirebaseStorage.getInstance().getReference();
        uploadImageTrans.setOnClickListener(view1 -> {
            setImageFromImageCroping();
        });

        // Request code 22 is the one onActivityResult matches to read the chosen PDF.
        view.findViewById(R.id.uploadPDFTrans).setOnClickListener(view1 -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.SelectPDFFile)), 22);
        });


        // The checks run in this order: description, then address, then image. The first failure
        // shows its message, focuses the offending field where there is one, and stops. A PDF is
        // optional.
        view.findViewById(R.id.sendTrans).setOnClickListener(view1 -> {
            if (descTrans.getText().toString().trim().isEmpty()) {
                showAlert(getString(R.string.mustBeAddSomeDescription));
                descTrans.requestFocus();
                return;
            }
            if (addressTrans.getText().toString().trim().isEmpty()) {
                showAlert(getString(R.string.mustBeAddYourAddress));
                addressTrans.requestFocus();
                return;
            }
            if (imageUri == null) {
                showAlert(getString(R.string.MustBeChooseImage));
                return;
            }
            uploadImage();


        });
    }

    /**
     * Each guard returns quietly except the connectivity check, which tells the user. Passing
     * every guard starts the chain that ends in Save.
     */
    private void uploadImage() {
        if (getActivity() == null) {
            return;
        }
        if (firebaseAuth.getCurrentUser() == null) {
            return;
        }
        if (!new CheckInternetConn(getActivity()).isConnection()) {
            showAlert(getString(R.string.offline_uploading));
            return;
        }
        if (imageUri == null) {
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String id = firebaseAuth.getCurrentUser().getUid();
        // The object name is the uid followed by the current milliseconds and ".jpg". For uid
        // "abc" at 42 ms, the path is trans/abc/abc42.jpg, so repeated sends from one user do not
        // overwrite each other.
        StorageReference imagePath = storageReference.child("trans").child(id).child(id + System.currentTimeMillis() + ".jpg");

        imagePath.putFile(imageUri).addOnProgressListener(taskSnapshot -> {
            // The percentage is computed from bytes, so 512 of 2048 bytes gives 25.0. The int cast
            // truncates, so 99.9 shows as 99.
            double progress = (100.00 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
            progressDialog.setMessage(getString(R.string.uploading) + (int) progress + "%");
        }).continueWithTask(task -> {
            // On a failed upload, the dialog closes and the no-internet message is shown whatever
            // the exception type, because both catch branches show the same text.
            if (!task.isSuccessful()) {
                try {
                    progressDialog.dismiss();
                    throw task.getException();
                } catch (FirebaseNetworkException e) {
                    showAlert(getString(R.string.noInternet));
                } catch (Exception e) {
                    showAlert(getString(R.string.noInternet));
                }
            }
            // Continue with the task to get the download URL
            return imagePath.getDownloadUrl();
        }).addOnCompleteListener(task -> {
            // Success stores the download URL and picks the next step: the PDF upload when one was
            // chosen, otherwise the Firestore write.
            if (task.isSuccessful()) {
                progressDialog.dismiss();
                imageURL = task.getResult().toString();
                if (pdf != null) {
                    uploadPDF();
                } else {
                    Save();
                }
            } else {
                progressDialog.dismiss();
                try {
                    throw task.getException();
                } catch (FirebaseNetworkException e) {
                    showAlert(getString(R.string.noInternet));
                } catch (Exception e) {
                    showAlert(getString(R.string.noInternet));
                }
            }
        });
    }

    /**
     * Repeats the detached and signed-out guards because it is also reached from uploadPDF's
     * callback, possibly after the fragment has changed state.
     */
    private void Save() {
        if (getActivity() == null) {
            return;
        }
        if (firebaseAuth.getCurrentUser() == null) {
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String id = firebaseAuth.getCurrentUser().getUid();
        // document() creates the id on the client before any write, so the same id can be stored
        // inside the document as its "id" field.
        DocumentReference reference = firestore.collection("transReservation").document();
        Map<String, Object> map = new HashMap<>();
        map.put("id", reference.getId());
        map.put("idUser", id);
        map.put("desc", descTrans.getText().toString());
        map.put("address", addressTrans.getText().toString());
        // Firestore fills in the server's time when the write is applied, rather than using the
        // device clock.
        map.put("timestamp", FieldValue.serverTimestamp());
        map.put("imageUploaded", imageURL);
        // "pdfUploaded" holds the PDF link, or the literal "no" when no PDF was chosen or no link
        // was received.
        if (pdf != null && linkPDF != null) {
            map.put("pdfUploaded", linkPDF);
        } else {
            map.put("pdfUploaded", "no");

        }

        reference
                .set(map)
                .addOnCompleteListener(task -> {
                    // The write can end after the fragment was detached; nothing is shown then.
                    if (getActivity() == null) {
                        progressDialog.dismiss();
                        return;
                    }
                    // On success, the confirmation's OK button opens MainActivity.
                    if (task.isSuccessful()) {
                        progressDialog.dismiss();
                        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.sentSuccessfully))
                                .setPositiveButton(getString(R.string.OK), (dialog, which) -> {
                                    startActivity(new Intent(getActivity(), MainActivity.class));
                                })
                                .create().show();
                    } else {
                        progressDialog.dismiss();
                        try {
                            throw task.getException();
                        } catch (FirebaseNetworkException e) {
                            showAlert(getString(R.string.noInternet));
                        } catch (Exception e) {
                            showAlert(getString(R.string.noInternet));
                        }
                    }
                });
    }

    /**
     * On API 23 and later, the picker opens only when read-storage permission is already granted.
     * Otherwise a request with code 1 is made and this call ends without opening the picker.
     * Earlier versions open the picker directly.
     */
    private void setImageFromImageCroping() {
        if (getActivity() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            } else {
                OpenGalleryImagePicker();
            }
        } else {
            OpenGalleryImagePicker();
        }
    }

    /**
     * Starts the crop screen with guidelines shown and flipping disabled. Its result comes back to
     * this fragment's onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void OpenGalleryImagePicker() {
        if (getActivity() != null) {
            if (getContext() != null) {
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAllowFlipping(false)
                        .setAspectRatio(16777215, 16777215)
                        .start(getContext(), this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null intent or URI leaves the previously chosen PDF and its shown
        // name unchanged.
        if (requestCode == 22) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                pdf = data.getData();
                String uriString = pdf.toString();
                File myFile = new File(uriString);

                String displayName = null;

                if (uriString.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getActivity().getContentResolver().query(pdf, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (uriString.startsWith("file://")) {
                    displayName = myFile.getName();
                }
                pdfName.setText(displayName);
            }


        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Only RESULT_OK replaces imageUri and the preview. A cancelled crop keeps any image
            // chosen earlier.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                imageUri = result.getUri();
                uploadImageTrans.setImageURI(imageUri);
            }
        }
    }

    /**
     * Follows the same steps as uploadImage for the chosen PDF, with a ".pdf" object name under
     * the same trans/<uid>/ folder. On success it stores the link in linkPDF and calls Save, which
     * is the last step of the chain.
     */
    private void uploadPDF() {
        if (getActivity() == null) {
            return;
        }
        if (firebaseAuth.getCurrentUser() == null) {
            return;
        }
        if (!new CheckInternetConn(getActivity()).isConnection()) {
            showAlert(getString(R.string.offline_uploading));
            return;
        }
        if (pdf == null) {
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String id = firebaseAuth.getCurrentUser().getUid();
        StorageReference imagePath = storageReference.child("trans").child(id).child(id + System.currentTimeMillis() + ".pdf");

        imagePath.putFile(pdf).addOnProgressListener(taskSnapshot -> {
            // Uses the same truncated byte percentage as the image upload, e.g. 1 of 3 bytes shows
            // 33%.
            double progress = (100.00 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
            progressDialog.setMessage(getString(R.string.uploading) + (int) progress + "%");
        }).continueWithTask(task -> {
            if (!task.isSuccessful()) {
                try {
                    progressDialog.dismiss();
                    throw task.getException();
                } catch (FirebaseNetworkException e) {
                    showAlert(getString(R.string.noInternet));
                } catch (Exception e) {
                    showAlert(getString(R.string.noInternet));
                }
            }
            // Continue with the task to get the download URL
            return imagePath.getDownloadUrl();
        }).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                progressDialog.dismiss();
                // linkPDF must be set before Save runs, because Save stores it only when both pdf
                // and linkPDF are non-null.
                linkPDF = task.getResult().toString();
                Save();
            } else {
                progressDialog.dismiss();
                try {
                    throw task.getException();
                } catch (FirebaseNetworkException e) {
                    showAlert(getString(R.string.noInternet));
                } catch (Exception e) {
                    showAlert(getString(R.string.noInternet));
                }
            }
        });
    }

    /**
     * Does nothing when the fragment is detached, since the dialog needs an activity. The OK
     * button only closes the dialog.
     */
    private void showAlert(String msg) {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setMessage(msg)
                .setPositiveButton(getString(R.string.OK), null)
                .create().show();
    }


}
