/*
 * Shows a static contact screen where each button launches an external activity through an
 * implicit intent. The targets are a dialer, a chat link, two social pages, a website and map
 * directions. The fragment keeps no state: each handler builds its intent from fixed strings and
 * calls startActivity. Only the Instagram and Facebook handlers catch a failed launch, and both
 * retry with a web address.
 */
package com.belbefen.africancila.fragment.drwaer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbefen.africancila.R;

public class ContactFragment extends Fragment {
    public ContactFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.call).setOnClickListener(view12 -> callNumber());

        view.findViewById(R.id.whats).setOnClickListener(view1 -> opeWhatsApp());

        view.findViewById(R.id.fb).setOnClickListener(view13 -> openFB());

        view.findViewById(R.id.insta).setOnClickListener(view14 -> openInsta());

        view.findViewById(R.id.website).setOnClickListener(view15 -> openURL());

        // The companyMap and map views open the same destination, while companyStoreMap uses a
        // second coordinate pair.
        view.findViewById(R.id.companyMap).setOnClickListener(view16 -> openMap("30.0000000", "31.0000000"));

        view.findViewById(R.id.map).setOnClickListener(view17 -> openMap("30.0000000","31.0000000"));

        view.findViewById(R.id.companyStoreMap).setOnClickListener(view18 -> openMap("30.1000000","31.1000000"));

    }
    private void callNumber() {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent phoneCall = new Intent(Intent.ACTION_DIAL);
        phoneCall.setData(Uri.parse("tel:+200000000000"));
        startActivity(phoneCall);
    }
    private void openMap(String lat,String lon){
        // daddr sets the destination of a directions request, so the call for companyMap produces
        // a URI ending in daddr=30.0000000,31.0000000.
        String uri="http://maps.google.com/maps?daddr=" + lat + "," + lon;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        startActivity(intent);
    }
    private void opeWhatsApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=++200000000000"));
        startActivity(intent);
    }
    private void openInsta() {
        Uri uri = Uri.parse("https://instagram.com/_u/example.page");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage limits the intent to the Instagram app. If that app is missing, startActivity
        // throws ActivityNotFoundException and the catch opens the same page as a plain web link.
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://instagram.com/example.page")));
        }
    }
    private void openFB() {
        // Fragment.startActivity needs an attached host activity, so nothing is launched once the
        // fragment is detached.
        if (getActivity()!=null){

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/000000000000000")));
        }
        }

    }

    private void openURL() {
        String url = "http://www.company.example/";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }



}
