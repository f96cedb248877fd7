/*
 * Notification payload. Gson writes each private field under its own name, so renaming a field
 * changes the JSON key that is sent.
 */
package com.belbefen.africancila.notification;

public class Data {
    private String user;
    private String body;
    private String title;
    private String sented;
    private int icon;

    public Data(String user, String body, String title, String sented, int icon) {
        this.user = user;
        this.body = body;
        this.title = title;
        this.sented = sented;
        this.icon = icon;
    }
}
