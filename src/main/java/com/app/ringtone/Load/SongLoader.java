package com.app.ringtone.Load;

import com.app.ringtone.Async.BaseAsyncTask;
import com.app.ringtone.Item.Song;
import com.app.ringtone.JsonUtils.JsonRequester;
import com.app.ringtone.Listener.SongListListener;
import com.app.ringtone.SharedPref.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Posts the given request body and collects the returned songs, like LoadCategoriesTask does for
 * categories.
 */
public class SongLoader extends BaseAsyncTask<String, String, String> {
    private final ArrayList<Song> songs = new ArrayList<>();
    private final SongListListener listener;
    private final RequestBody request;

    public SongLoader(SongListListener listener, RequestBody requestBody) {
        this.listener = listener;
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
            JSONArray jsonArray = new JSONObject(response).getJSONArray("onlinebell");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJson = jsonArray.getJSONObject(i);
                // status entries carry no song
                if (!objJson.has("success")) {
                    songs.add(new Song(objJson.getString("id"), objJson.getString("category_name"),
                            objJson.getString("ringtone_name"), objJson.getString("artist"),
                            objJson.getString("ringtone_url"), objJson.getString("total_views"),
                            objJson.getString("total_download"), objJson.getString("genre"),
                            objJson.getString("duration"), objJson.getString("size"),
                            objJson.getString("format")));
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onSongsLoaded(result, songs);
        super.onPostExecute(result);
    }

    @Override
    protected void onError(Exception e) {

    }
}
