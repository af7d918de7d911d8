package com.app.ringtone.Interfaces;

import com.app.ringtone.Item.Category2;

import java.util.ArrayList;

public interface ResultListCallback {
    void onStart();
    void onResultList(String state, String message, String songID, ArrayList<Category2> arrayListQatar);
}
