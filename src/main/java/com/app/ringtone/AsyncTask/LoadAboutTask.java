/*
 * Fetches app settings from AppConfig.speedApiUrl in the background and copies them into static
 * AppConfig fields that the rest of the app reads. Each object in the "onlinebell" array either
 * carries settings or, if it has a "success" key, carries a status and message kept for the
 * callback. Several fields are pipe- or "::"-separated strings that are split and read by
 * position. listener.onStart runs before the work and listener.onResult after it.
 */
package com.app.ringtone.AsyncTask;

import android.content.Context;

import com.app.ringtone.Async.BaseAsyncTask;
import com.app.ringtone.Item.AppInfo;
import com.app.ringtone.Item.Category;
import com.app.ringtone.Item.FeatureFlag;
import com.app.ringtone.JsonUtils.JsonRequester;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.Interfaces.ResultCallback;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class LoadAboutTask extends BaseAsyncTask<String, String, String> {
    private SongActions apiClient;
    private ResultCallback listener;

    private String success, message;

    /**
     * success starts as "0" and message as empty. They change only if the server returns an object
     * with a "success" key.
     */
    public LoadAboutTask(Context context, ResultCallback adapterCallback) {
        message = "";
        success = "0";
        this.listener = adapterCallback;
        apiClient = new SongActions(context);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String params) {
        try {
            // Only the action name is meaningful here; every other argument is empty, zero or
            // null.
            RequestBody requestBody = apiClient.buildRequest("app_details", 0, "", "", "", "","", "", "", "", "", "", "", "", "", "", "", null, "");
            String response = JsonRequester.postRequest(AppConfig.speedApiUrl, requestBody);
            JSONObject mainJson = new JSONObject(response);

            // A response without "onlinebell" skips all parsing and still returns "1", leaving
            // AppConfig and the status unchanged.
            if (mainJson.has("onlinebell")) {
                JSONArray jsonArray = mainJson.getJSONArray("onlinebell");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objJson = jsonArray.getJSONObject(i);
                    if (!objJson.has("success")) {
                        AppConfig.languageCode = objJson.getString("app_id");
                        AppConfig.appPackageName = objJson.getString("package_name");
                        AppConfig.countryCode = objJson.getString("fcm_key");

                        // An empty value keeps the previous pageSizeOne. Any other value must be
                        // an integer, or the NumberFormatException ends parsing with "0".
                        if (!objJson.getString("interstital_ad_click").equals("")) {
                            AppConfig.pageSizeOne = Integer.parseInt(objJson.getString("interstital_ad_click"));
                        }
                        AppConfig.company = objJson.getString("company");
                        AppConfig.email = objJson.getString("email");
                        AppConfig.website = objJson.getString("website");
                        AppConfig.contact = objJson.getString("contact");
                        AppConfig.deviceId = objJson.getString("purchase_code");
                        AppConfig.appVersion = objJson.getString("onlinebells_key");
                        AppConfig.policyLabel = objJson.getString("privacy_policy");

                        // admob_id must split into at least three parts. With fewer, the index
                        // exception is caught below and the task returns "0", but the fields set
                        // before this point stay written.
                        String[] adIds = objJson.getString("admob_id").split("\\|");
                        AppConfig.titleText = adIds[0];
                        AppConfig.subtitleText = adIds[1];
                        AppConfig.iconUrl = adIds[2];
                        Timber.tag("LoadAbout").d(String.valueOf(adIds.length));
                        // With exactly four parts, the fourth becomes imageUrl. With five,
                        // imageUrl is left unchanged here and the fifth becomes sessionToken.
                        if (adIds.length == 4) {
                            AppConfig.imageUrl = adIds[3];
                        }
                        if (adIds.length == 5) {
                            AppConfig.sessionToken = adIds[4];
                        } else {
                            // When admob_id has anything other than five parts, reward_id sets
                            // sessionToken, but only if it is not empty; otherwise the old token
                            // stays.
                            String token = objJson.getString("reward_id");
                            if (!token.isEmpty()) {
                                AppConfig.sessionToken = token;
                            }
                        }

                        // Only the integer 1 turns refreshing on; any other number turns it off.
                        AppConfig.refreshing = objJson.getInt("cauly") == 1;

                        // cauly_id and fb_id must each split into at least four parts, or parsing
                        // ends with "0".
                        String[] caulyIds = objJson.getString("cauly_id").split("\\|");
                        AppConfig.lastError = caulyIds[0];
                        AppConfig.lastQuery = caulyIds[1];
                        AppConfig.lastCategory = caulyIds[2];
                        AppConfig.lastGenre = caulyIds[3];

                        String[] fbIds = objJson.getString("fb_id").split("\\|");
                        AppConfig.lastSort = fbIds[0];
                        AppConfig.lastFilter = fbIds[1];
                        AppConfig.lastPage = fbIds[2];
                        AppConfig.lastTag = fbIds[3];
                        AppConfig.userName = objJson.getString("f_link");
                        // entries are "code|title|message", separated by "::"
                        String[] items = AppConfig.userName.split("::");
                        // For example, "1|A|x::8|B|y" adds one entry to recentList and one to
                        // searchList. Codes 7 and any code outside 1 to 6 and 8 are parsed but
                        // dropped. Every entry needs three parts and a numeric code.
                        for (int ii = 0; ii < items.length; ii++) {
                            String[] item = items[ii].split("\\|");
                            Category c = new Category();
                            c.code = Integer.parseInt(item[0]);
                            c.title = item[1];
                            c.message = item[2];
                            if (c.code == 1) {
                                AppConfig.recentList.add(c);
                            } else if (c.code == 2) {
                                AppConfig.popularList.add(c);
                            } else if (c.code == 3) {
                                AppConfig.newList.add(c);
                            } else if (c.code == 4) {
                                AppConfig.favoriteList.add(c);
                            } else if (c.code == 5) {
                                AppConfig.downloadList.add(c);
                            } else if (c.code == 6) {
                                AppConfig.cachedList.add(c);
                            } else if (c.code == 8) {
                                AppConfig.searchList.add(c);
                            }
                        }

                        JSONArray featureFlags = objJson.getJSONArray("ad_type");
                        // Keeps the raw JSON text of the whole ad_type array.
                        AppConfig.userEmail = String.valueOf(featureFlags);
                        // Reads exactly the first ten entries. Fewer than ten throws and ends with
                        // "0"; any extra entries are ignored.
                        for (int ii = 0; ii < 10; ii++) {
                            FeatureFlag featureFlag = FeatureFlag.fromJson(featureFlags.getJSONObject(ii));
                            AppConfig.adSlots.add(featureFlag);
                        }

                        // These values are read back from AppConfig fields set earlier in this
                        // same pass, so featuredItem must be built after the splits. image can
                        // still hold an earlier value when admob_id had other than four parts.
                        String packageName = objJson.getString("package_name");
                        String title = AppConfig.titleText;
                        String subtitle = AppConfig.subtitleText;
                        String icon = AppConfig.iconUrl;
                        String image = AppConfig.imageUrl;
                        String sort = AppConfig.lastSort;
                        String filter = AppConfig.lastFilter;
                        String page = AppConfig.lastPage;
                        String tag = AppConfig.lastTag;

                        String privacyPolicy = objJson.getString("privacy_policy");
                        AppConfig.ironAppKey = objJson.getString("iron_app_key");
                        AppConfig.ironUserId = objJson.getString("iron_user_id");

                        AppConfig.shareText = objJson.getString("share_text");

                        if (!objJson.getString("admob_app_open_id").equals("")) {
                            AppConfig.endDate = objJson.getString("admob_app_open_id");
                        }
                        AppConfig.featuredItem = new AppInfo(packageName, title, subtitle, icon, image, sort, filter, page, tag, privacyPolicy);
                    } else {
                        success = objJson.getString("success");
                        message = objJson.getString("msg");
                    }
                }
            }
            // "1" means the response was read and parsed. Whether the server reported success
            // travels separately in success and message.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Network, JSON, number-format and index failures all land here, after whatever
            // AppConfig fields were already set.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Passes the parse result first, then the server's status and message.
        listener.onResult(result, success, message);
        super.onPostExecute(result);
    }

    @Override
    protected void onError(Exception e) {

    }
}
