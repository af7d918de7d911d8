package com.app.ringtone.Constant;

import java.io.Serializable;

public class AppConstants implements Serializable {
    public static String baseUrl = "http://api.ringtone.example/ringtone/";
    public static String speedApiUrl = baseUrl + "speed_api.php";

    public static String onlineBellName = "onlinebell";
    public static String defaultFlag = "false";

}
