package com.belbefen.africancila.notification;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface API {
    // The shop's FCM server key; it is not part of the sources.
    String SERVER_KEY = "";

    @Headers({
            "Content-Type:application/json",
            "Authorization:key=" + SERVER_KEY
    })
    @POST("fcm/send")
    Call<Response> sendNotification(@Body Sender body);
}
