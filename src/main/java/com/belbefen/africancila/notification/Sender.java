/*
 * Request body; Gson sends it as JSON with "data" and "to" keys.
 */
package com.belbefen.africancila.notification;

public class Sender {
    public Data data;
    public String to;

    public Sender(Data data, String to) {
        this.data = data;
        this.to = to;
    }
}
