/*
 * Like the single-result callback, but onResultList also passes a list of Category2 entries after
 * onStart.
 */
package com.app.ringtone.Interfaces;

import com.app.ringtone.Item.Category2;

import java.util.ArrayList;

public interface ResultListCallback {
    void onStart();
    void onResultList(String result, String success, String message, ArrayList<Category2> categories);
}
