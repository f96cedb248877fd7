/*
 * Gson fills success from the reply's JSON; other keys are ignored.
 */
package com.belbefen.africancila.notification;

public class Response {
    public int success;
}
