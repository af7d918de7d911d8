package com.app.ringtone.Constant;

import java.io.Serializable;

public class AppConstants implements Serializable {
    // the system property ringtone.baseUrl points the app at another server (a local stand-in)
    public static String baseUrl = System.getProperty("ringtone.baseUrl", "http://api.ringtone.example/ringtone/");
    public static String speedApiUrl = baseUrl + "speed_api.php";

    public static String onlineBellName = "onlinebell";
    public static String defaultFlag = "false";

}
