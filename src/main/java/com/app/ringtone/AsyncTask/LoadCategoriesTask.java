/*
 * Posts a caller-built request to AppConfig.speedApiUrl in the background. Each object of the
 * "onlinebell" array becomes a Category2, unless it is a status object, whose success and msg are
 * recorded instead. The listener gets onStart first, then the result, status and list together.
 */
package com.app.ringtone.AsyncTask;

import com.app.ringtone.Async.BaseAsyncTask;
import com.app.ringtone.Item.Category2;
import com.app.ringtone.Interfaces.ResultListCallback;
import com.app.ringtone.JsonUtils.JsonRequester;
import com.app.ringtone.SharedPref.AppConfig;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadCategoriesTask extends BaseAsyncTask<String, String, String> {
    private ArrayList<Category2> categories = new ArrayList<>();
    private RequestBody request;

    private String success = "0";
    private String message = "";
    private ResultListCallback listener;

    public LoadCategoriesTask(ResultListCallback adapterCallback, RequestBody requestBody) {
        this.listener = adapterCallback;
        this.request = requestBody;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String params) {
        try {
            String response = JsonRequester.postRequest(AppConfig.speedApiUrl, request);
            JSONObject mainJson = new JSONObject(response);

            // Unlike LoadAboutTask, this code does not check for the key first. A missing
            // "onlinebell" throws, and the task returns "0".
            JSONArray jsonArray = mainJson.getJSONArray("onlinebell");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJson = jsonArray.getJSONObject(i);
                if (!objJson.has("success")) {
                    String cid = objJson.getString("cid");
                    String categoryName = objJson.getString("category_name");
                    String categoryImage = objJson.getString("category_image");
                    // The fourth constructor value is always passed empty here.
                    Category2 mCategory = new Category2(cid, categoryName, categoryImage, "");
                    categories.add(mCategory);
                } else {
                    success = objJson.getString("success");
                    message = objJson.getString("msg");
                }
            }
            // "1" only means parsing finished. The server's own verdict is in success and message.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The list is passed even when the result is "0". In that case it holds any categories
        // parsed before the failure.
        listener.onResultList(result, success, message, categories);
        super.onPostExecute(result);
    }

    @Override
    protected void onError(Exception e) {

    }
}
