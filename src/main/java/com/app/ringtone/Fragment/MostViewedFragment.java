package com.app.ringtone.Fragment;

/**
 * Most viewed tab: the server's most viewed songs first, paged like the home tab.
 */
public class MostViewedFragment extends AllSongsFragment {

    @Override
    protected String methodName() {
        return "most_viewed";
    }
}
