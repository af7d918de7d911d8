package com.app.ringtone.Item;

import java.io.Serializable;

/**
 * The server's app settings as LoadAboutTask keeps them; getText gives the privacy policy.
 */
public class AppInfo implements Serializable {

    private String packageName;
    private String title;
    private String subtitle;
    private String icon;
    private String image;
    private String sort;
    private String filter;
    private String page;
    private String tag;
    private String privacyPolicy;

    public AppInfo(String packageName, String title, String subtitle, String icon, String image,
                   String sort, String filter, String page, String tag, String privacyPolicy) {
        this.packageName = packageName;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.image = image;
        this.sort = sort;
        this.filter = filter;
        this.page = page;
        this.tag = tag;
        this.privacyPolicy = privacyPolicy;
    }

    public String getText() {
        return privacyPolicy;
    }
}
