/*
 * Builds a request signature. The constructor picks a random salt and stores the hex MD5 of
 * AppConstants.onlineBellName followed by that salt, and Gson serializes both values as "salt" and
 * "sign". The static helpers supply hex MD5 and Base64 encoding.
 */
package com.app.ringtone.SharedPref;

import android.util.Base64;

import com.app.ringtone.Constant.AppConstants;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class RequestSigner {

    @SerializedName("salt")
    @Expose
    private String salt;

    @SerializedName("sign")
    @Expose
    private String sign;

    @SerializedName("package_name")
    private String packageName;

    public RequestSigner() {
        String input = AppConstants.onlineBellName;
        // Appending to "" turns the int into decimal text: a salt of 42 becomes "42", so the
        // hashed input is the name followed by 42.
        salt = generateSalt() + "";
        sign = RequestSigner.md5(input + salt);
    }

    private int generateSalt() {
        Random r = new Random();
        // nextInt(900) returns 0 to 899 inclusive, so the salt has one to three digits with no
        // padding.
        return (r.nextInt(900));
    }

    public static String md5(String input) {

        String md5 = null;

        try {

            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(input.getBytes());

            //Converts message digest value in base 16 (hex), two digits per byte
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros for each byte: 10 gives 0a and the negative byte -1
                // gives ff, so the 16 digest bytes always give 32 characters.
                builder.append(String.format("%02x", b));
            }
            md5 = builder.toString();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
        // Returns null when MD5 is unavailable, because the catch only prints the trace.
        return md5;
    }

    public static String base64Encode(String input) {
        // getBytes() uses the platform default charset, and Base64.DEFAULT wraps long output and
        // ends it with a line break.
        byte[] encodeValue = Base64.encode(input.getBytes(), Base64.DEFAULT);
        return new String(encodeValue);
    }
}
