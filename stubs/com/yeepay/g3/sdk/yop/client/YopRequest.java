/*
 * Stand-in for a request of Yeepay's YOP SDK client: the merchant's appKey and private key, the
 * platform's address and the request's parameters.
 */
package com.yeepay.g3.sdk.yop.client;

import java.util.Map;
import java.util.TreeMap;

public class YopRequest {

    final String appKey;
    final String secretKey;
    final String serverRoot;
    final Map<String, String> params = new TreeMap<String, String>();

    /**
     * @param secretKey the merchant's private key, Base64 of PKCS#8
     */
    public YopRequest(String appKey, String secretKey, String serverRoot) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.serverRoot = serverRoot;
    }

    /** A null value is left out of the request. */
    public void addParam(String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }
}
