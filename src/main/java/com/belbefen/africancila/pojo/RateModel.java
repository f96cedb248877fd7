/*
 * Rating entry: user id and name, a float score, a message and a timestamp. It has getters only
 * and a no-argument constructor.
 */
package com.belbefen.africancila.pojo;

import java.util.Date;

public class RateModel {
    private String idUser;
    private float rate;
    private String msg;
    private String user;
    private Date timestamp;

    public RateModel() {
    }

    public String getIdUser() {
        return idUser;
    }

    public float getRate() {
        return rate;
    }

    public String getMsg() {
        return msg;
    }

    public String getUser() {
        return user;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
