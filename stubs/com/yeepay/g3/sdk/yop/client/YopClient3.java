/*
 * Stand-in for the RSA client of Yeepay's YOP SDK. It POSTs the parameters as a UTF-8 form to
 * serverRoot + uri, with the headers x-yop-appkey and x-yop-sign: the Base64 SHA256withRSA
 * signature, by the merchant's private key, of the parameters sorted by name as k=v joined by &.
 * The platform answers {"state":"SUCCESS","result":{...}} or {"state":"FAILURE","error":"..."}.
 */
package com.yeepay.g3.sdk.yop.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import org.springframework.util.StreamUtils;

public class YopClient3 {

    /** A call that cannot be made or answered comes back as FAILURE with the reason. */
    public static YopResponse postRsa(String uri, YopRequest request) {
        YopResponse response = new YopResponse();
        try {
            StringBuilder text = new StringBuilder();
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                String separator = text.length() == 0 ? "" : "&";
                text.append(separator).append(param.getKey()).append('=').append(param.getValue());
                form.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(request.secretKey))));
            signature.update(text.toString().getBytes(StandardCharsets.UTF_8));

            HttpURLConnection connection = (HttpURLConnection) new URL(request.serverRoot + uri).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("x-yop-appkey", request.appKey);
            connection.setRequestProperty("x-yop-sign", Base64.getEncoder().encodeToString(signature.sign()));
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.close();

            JSONObject json = JSON.parseObject(StreamUtils.copyToString(connection.getInputStream(), StandardCharsets.UTF_8));
            response.state = json.getString("state");
            response.result = json.getString("result");
            response.error = json.getString("error");
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            response.state = "FAILURE";
            response.error = e.toString();
        }
        return response;
    }
}
