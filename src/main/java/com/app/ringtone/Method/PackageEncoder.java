/*
 * Holds a Gson-mapped package_name field and a helper that Base64-encodes a string's
 * default-charset bytes.
 */
package com.app.ringtone.Method;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

public class PackageEncoder {

    @SerializedName("package_name")
    private String packageName;


    public static String encodeBase64(String data) {
        byte[] b = Base64.encode(data.getBytes(), Base64.DEFAULT);
        return new String(b);
    }


}
