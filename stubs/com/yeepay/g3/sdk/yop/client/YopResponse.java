/*
 * Stand-in for an answer of Yeepay's YOP SDK client.
 */
package com.yeepay.g3.sdk.yop.client;

public class YopResponse {

    String state;
    String result;
    String error;

    /** SUCCESS or FAILURE. */
    public String getState() {
        return state;
    }

    /** The result as JSON text. */
    public String getStringResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
