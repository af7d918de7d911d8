/*
 * Sends one blocking multipart or other body POST with OkHttp and returns the response body as
 * text. A new client is built on every call, with 25-second connect and read timeouts.
 */
package com.app.ringtone.JsonUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class JsonRequester {

    public static String postRequest(String url, RequestBody requestBody) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(25000L, TimeUnit.MILLISECONDS)
                .readTimeout(25000L, TimeUnit.MILLISECONDS)
                .build();
        Request apiRequest = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // execute() blocks, so callers run this from a background task. Any exception, such as a
        // timeout or a null body, is printed and turned into an empty string.
        try {
            return client.newCall(apiRequest).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
