package com.app.ringtone.JsonUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.a0;
import okhttp3.c0;
import okhttp3.d0;

public class JsonRequester {

    public static String postRequest(String url, d0 requestBody) {
        a0 client = new a0.a()
                .G(25000L, TimeUnit.MILLISECONDS)
                .K(25000L, TimeUnit.MILLISECONDS)
                .a();
        c0 apiRequest = new c0.a()
                .s(url)
                .j(requestBody)
                .b();
        try {
            return client.a(apiRequest).f().a().t();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
