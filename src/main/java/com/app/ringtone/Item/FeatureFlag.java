/*
 * Serializable feature-flag record built from a JSON object by fromJson; unset fields keep their
 * defaults of zero, false and empty string.
 */
package com.app.ringtone.Item;

import java.io.Serializable;

import org.json.JSONObject;

public class FeatureFlag implements Serializable {
    public  int id = 0;
    public boolean enabled = false;
    public String type = "";
    public int percentage = 0;


    /**
     * Each key is read in its own try block, so a missing or wrongly typed key only leaves that
     * field at its default. Example: {"f_id":5} gives id 5, enabled false, type "" and percentage
     * 0.
     */
    public static FeatureFlag fromJson(JSONObject jsonData) {

        FeatureFlag flag = new FeatureFlag();


        try {
            flag.id = jsonData.getInt("f_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            flag.enabled= jsonData.getBoolean("f_enable");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            flag.type = jsonData.getString("f_type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
             flag.percentage = jsonData.getInt("f_percentage");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

}
