/*
 * Serializable holder of a code, title and message that default to zero and empty strings.
 */
package com.app.ringtone.Item;

import java.io.Serializable;

public class Category implements Serializable {

    public  int code = 0;
    public  String title = "";
    public  String message = "";
}
