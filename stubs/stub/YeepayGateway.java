/*
 * Stand-in for Yeepay's gateways, for the tests and the README example: one small HTTP server on
 * 127.0.0.1 that plays Yeepay's open platform (YOP: card binding and quick payment, acting by the
 * last segment of the path) and its group-transfer proxy (payouts, on paths ending in ".action").
 * It holds Yeepay's halves of the keys: its own private key, the merchant's public key and the
 * merchant's hmacKey. SMS codes are "sent" by printing them; smsCode gives them to a test.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.springframework.util.StreamUtils;

/**
 * Answers each request under one lock, since handle and the public accessors are synchronized:
 * paths ending in ".action" go to transfer, and every other path goes to yop with its last segment
 * as the action. yop rebuilds the sorted k=v&... text from the decoded form and checks x-yop-sign
 * against the merchant's public key. Only a valid signature lets act run. act keeps orders by
 * requestno: "request" or "pay" opens an order that is either TO_VALIDATE, with a six-digit code,
 * or SUCCESS at once; "confirm" turns a matching code into SUCCESS and binds the order's cardno to
 * its identityid; "list" shows bound cards as their first six and last four digits. transfer reads
 * the XML elements by regex and checks the hmac, an RSA signature over fields joined in
 * TRANSFER_DIGEST order. It keeps accepted payouts by batch_No and answers with XML signed by the
 * gateway's own key. paymentNotice needs an order that yop has created, and remittanceNotice needs
 * a payout that transfer has accepted.
 */
public class YeepayGateway {

    private static final String YOP_PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDjAQt8VK4HV1CmvR3Pu3pWTnmIw1f5PDjqAYPO494tqglKwphv2xxbN1oMSC/iCHb2uY8F3JV5bWNerT3KAEIcFkW679nF8TYlOHh7vvLroT2jIpA/6Rv9UGzQltCcjrTCO8kSI30u5geCeq58t/asyYERjIaU5+eBm0AqHfs75Q3l63DeL4LCQkqnh6LO/yKkUNrUKiz0hmOuyZNc714EFOWh48mgn+/QbgvPwUSn4xYYE8MyWRMtbo0ud95BkH/au9Km5lkeTAn7mGNttp2/7TZbreQvd+B2mSKVog4k4c7xWjGUjh7WKoQ0rtPqVrYyQq3zEfLPTnf+6NrZfhsLHeQRPCNSjoIMA4MoHavxsj/uFMqR5cQEWMIUNZG6ss7WK9L1a2o2SBVhcvm+GtplZO2jzHrcIWW9uCx2H36IZuVi6+mxQWMEDSeJe+Rwk4csTTYFVdHA+rnS6lbx0kDEpnX+7hH2zVJm75Gn1OUFVPMhfIG5xFEpW583N70aKykRqqqAtnha5VgVRPppyJmqdzTLl0gfSUTR/sIUw1IyDz8zYMLxm7GCNXAmNjoQtxTf19xx0+69qP+AwMjf1s3CrvsZez/f79/+Vwi3jHLC2CzKyjDUAV4BJZdMWHXhArT+971yQO6lELxP4kI/igOxHPty0T8BXpjAVmYVjSF+iBZ1sTOMjqcmjMVJbDW1vMCJJqh/+KNaZ+wOkNo7N9t3zgBOwSxulj5LwO1TkdwcI/x3nHRyv5CH1CNUai88SZWnfItG1/liyVg+a4MsM+2fOAAE5/AURGgDcQ6MOnMGtj6nfHMGE/aIJBxfzHe75SDwtEEkEXQiS5VzM2LXVvwjA0R9/HLFccaNc+akZXCRhOZsJ/lfl/tf5ab/Ad5uR1Z6DN0sznLrclahWePj1r22HUrCfmsMvKrIgvR09TFToCLaFrvmRSByrGXnOTQ46AXMbT88veR7AFPCJdpRbo2ih84YQf5HP2GjQeq4iPhqt08JkXdeUhqrim4M6LoOrTaOgpuobZpGX/GQholz9dbBikJZbNNNU9nXZy0gVtzfopa90pDvUt8N8sCO76A9tlMrlLl++sxVT4jXaQKbEPKRKJampqbFnnB41TvKwfEfu3e2cCd1NZ4ZtFUsAn54MQOb5zVbA/RqBz+bzw4+COXm+b/1p4obkx737xJmTkBVd+IXEhZ057fhbRQLJI0q/EuOg6DtLpLEFIPaIkqFtJaAQkJRnExN/q+O3MKPzcpWlCqWfa7wfijpQkX8XoE9h9GXECIHNPGoVIt4vMaZrBrFVH+++PjjMMYs3f5MlJAN0en33dzV6s5/DTjApguIuJDlnrhXAbnt9OVTySdO69C/vFNKRSCat4fVZuVaFAwp18Lwac/k8zX3TbAGACqcjdiMJJzn/s0LDyT9A1JYZREYGKCY/q/eeC/JVeDbQmGaTC+Hp8rs5bnw4r+PTTObpWbJ7uEdOSZ6H33IU4Cc5ErPhQ4AJmZxTStAqR85/TYFenHTfTflt/eTseB69MG3AyH5PKXSUgmpfPwHgIwDFmBRRAxSOi4EH4fqcEuv";
    private static final String ISV_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyCGdQGRvThLtfDrQks/cGZRuTLQL8BT1NGmRYSF+Oid5EQwJMnv2TmVwGgnN2vRfPFtp5cQZgCWOuM2eIzkbfarHvb7XM6HwsMaPr446TdAQXhqx9cPSdovY+U2Cvl3qMVmvehRwxXYPkVJ9fP9LAj3nCKI4QBzf0WwE/pm+HRXb9c9IddToHCLUxeY1SKjvoKz7B9MbpxoNGpN3NSwdh6rLc9C6n68fh/7e9p937b/aaG5creeuv8/57EG3D8ZjnJd+eVdmQYFaWBkcb5daTtoWQ3iL+gbDmSjtyws8GF1jPCJ3eJXn6aO0VSZ8TZFE6jlvL83oUa7B4o9IqO/13QIDAQAB";
    private static final String HMAC_KEY = "hG2bs1X5Jq0wT9dY7cK4mZ3p";
    private static final String TRANSFER_DIGEST = "cmd,mer_Id,batch_No,order_Id,amount,account_Number,hmacKey";
    private static final String TRANSFER_BACK_DIGEST = "cmd,ret_Code,mer_Id,batch_No,total_Amt,total_Num,r1_Code,hmacKey";
    private static final String NOTIFY_DIGEST = "cmd,mer_Id,batch_No,order_Id,status,message,hmacKey";
    private static final Pattern ELEMENT = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** Orders by requestno, SMS codes by requestno, bound card numbers by identityid, payouts by batch_No. */
    private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, List<String>> cards = new HashMap<String, List<String>>();
    private final Map<String, JSONObject> payouts = new HashMap<String, JSONObject>();

    private YeepayGateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static YeepayGateway start(int port) throws IOException {
        YeepayGateway gateway = new YeepayGateway(port);
        gateway.server.start();
        return gateway;
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last sent for an order, or null. */
    public synchronized String smsCode(String requestno) {
        return codes.get(requestno);
    }

    /** The notification of an order, sealed as Yeepay's digital envelope for the merchant. */
    public synchronized String paymentNotice(String requestno) throws GeneralSecurityException {
        byte[] json = orders.get(requestno).toJSONString().getBytes(StandardCharsets.UTF_8);
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey key = generator.generateKey();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(ISV_PUBLIC_KEY))));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, key);
        Base64.Encoder base64 = Base64.getEncoder();
        return base64.encodeToString(rsa.doFinal(key.getEncoded())) + "$" + base64.encodeToString(aes.doFinal(json))
                + "$" + sign("SHA256withRSA", json);
    }

    /** The notification body of a payout that the gateway took. */
    public synchronized String remittanceNotice(String batchNo) throws GeneralSecurityException {
        JSONObject payout = payouts.get(batchNo);
        JSONObject notice = new JSONObject(true);
        notice.put("cmd", "TransferNotify");
        notice.put("mer_Id", payout.getString("mer_Id"));
        notice.put("batch_No", batchNo);
        notice.put("order_Id", payout.getString("order_Id"));
        notice.put("status", "SUCCESS");
        notice.put("message", "打款成功");
        return xml(notice, NOTIFY_DIGEST);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String reply;
        try {
            reply = path.endsWith(".action") ? transfer(body)
                    : yop(path.substring(path.lastIndexOf('/') + 1), body, exchange.getRequestHeaders().getFirst("x-yop-sign"));
        } catch (GeneralSecurityException | RuntimeException e) {
            status = 500;
            reply = e.toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String yop(String action, String form, String sign) throws GeneralSecurityException, IOException {
        Map<String, String> params = new TreeMap<String, String>();
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        JSONObject answer = new JSONObject(true);
        if (sign == null || !verify("SHA256withRSA", text.toString(), sign)) {
            answer.put("state", "FAILURE");
            answer.put("error", "isv.authentication.signature.invalid");
        } else {
            answer.put("state", "SUCCESS");
            answer.put("result", act(action, params));
        }
        return answer.toJSONString();
    }

    private JSONObject act(String action, Map<String, String> params) {
        String requestno = params.get("requestno");
        JSONObject order = orders.get(requestno);
        if ("list".equals(action)) {
            JSONArray list = new JSONArray();
            for (String cardno : cards.getOrDefault(params.get("identityid"), new ArrayList<String>())) {
                JSONObject card = new JSONObject(true);
                card.put("cardtop", cardno.substring(0, 6));
                card.put("cardlast", cardno.substring(cardno.length() - 4));
                list.add(card);
            }
            JSONObject result = new JSONObject(true);
            result.putAll(params);
            result.put("cardlist", list);
            return result;
        }
        if ("request".equals(action) || "pay".equals(action)) {
            if (order != null) {
                return error(params, "ORDER_EXISTS", "请求号已使用");
            }
            if ((params.containsKey("cardtop") || params.containsKey("cardlast")) && !bound(params)) {
                return error(params, "CARD_NOT_BOUND", "该用户未绑定此卡");
            }
            order = new JSONObject(true);
            order.putAll(params);
            order.put("yborderid", "YB" + System.nanoTime());
            orders.put(requestno, order);
            if ("true".equals(params.get("issms"))) {
                sendCode(order);
            } else {
                succeed(order);
            }
            return order;
        }
        if (order == null) {
            return error(params, "ORDER_NOT_FOUND", "订单不存在");
        }
        if ("query".equals(action)) {
            return order;
        }
        if (!"TO_VALIDATE".equals(order.getString("status"))) {
            return error(params, "ORDER_STATUS_ERROR", "订单状态为 " + order.getString("status"));
        }
        if ("resend".equals(action)) {
            sendCode(order);
        } else if (!"confirm".equals(action)) {
            return error(params, "UNKNOWN_ACTION", action);
        } else if (!codes.get(requestno).equals(params.get("validatecode"))) {
            return error(params, "VALIDATECODE_ERROR", "短信验证码错误");
        } else {
            succeed(order);
        }
        return order;
    }

    private boolean bound(Map<String, String> params) {
        for (String cardno : cards.getOrDefault(params.get("identityid"), new ArrayList<String>())) {
            if (cardno.startsWith(params.getOrDefault("cardtop", "")) && cardno.endsWith(params.getOrDefault("cardlast", ""))) {
                return true;
            }
        }
        return false;
    }

    private void sendCode(JSONObject order) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(order.getString("requestno"), code);
        order.put("status", "TO_VALIDATE");
        System.out.println("[gateway] SMS code " + code + " sent to " + order.getString("identityid")
                + " for " + order.getString("requestno"));
    }

    /** A binding order's card joins its identity's cards. */
    private void succeed(JSONObject order) {
        order.put("status", "SUCCESS");
        String cardno = order.getString("cardno");
        if (cardno != null) {
            List<String> bound = cards.computeIfAbsent(order.getString("identityid"), k -> new ArrayList<String>());
            if (!bound.contains(cardno)) {
                bound.add(cardno);
            }
        }
    }

    private static JSONObject error(Map<String, String> params, String code, String message) {
        JSONObject error = new JSONObject(true);
        error.put("merchantno", params.get("merchantno"));
        error.put("requestno", params.get("requestno"));
        error.put("errorcode", code);
        error.put("errormsg", message);
        return error;
    }

    /** Checks the request's hmac with the merchant's key, answers signed, and keeps the payout. */
    private String transfer(String body) throws GeneralSecurityException {
        JSONObject request = new JSONObject(true);
        Matcher element = ELEMENT.matcher(body);
        while (element.find()) {
            request.put(element.group(1), element.group(2));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("cmd", request.getString("cmd"));
        if (verify("SHA1withRSA", digestText(request, TRANSFER_DIGEST), request.getString("hmac"))) {
            reply.put("ret_Code", "1");
            payouts.put(request.getString("batch_No"), request);
        } else {
            reply.put("ret_Code", "-1");
            reply.put("error_Msg", "hmac 验证失败");
        }
        reply.put("mer_Id", request.getString("mer_Id"));
        reply.put("batch_No", request.getString("batch_No"));
        reply.put("total_Amt", request.getString("amount"));
        reply.put("total_Num", "1");
        reply.put("r1_Code", reply.getString("ret_Code"));
        return xml(reply, TRANSFER_BACK_DIGEST);
    }

    private String xml(JSONObject fields, String digest) throws GeneralSecurityException {
        StringBuilder xml = new StringBuilder("<data>");
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            xml.append('<').append(field.getKey()).append('>').append(field.getValue()).append("</").append(field.getKey()).append('>');
        }
        String hmac = sign("SHA1withRSA", digestText(fields, digest).getBytes(StandardCharsets.UTF_8));
        return xml.append("<hmac>").append(hmac).append("</hmac></data>").toString();
    }

    private static String digestText(JSONObject fields, String digest) {
        StringBuilder text = new StringBuilder();
        for (String name : digest.split(",")) {
            text.append("hmacKey".equals(name) ? HMAC_KEY : fields.getString(name));
        }
        return text.toString();
    }

    private static String sign(String algorithm, byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(YOP_PRIVATE_KEY))));
        signature.update(data);
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static boolean verify(String algorithm, String text, String sign) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(algorithm);
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(ISV_PUBLIC_KEY))));
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.getDecoder().decode(sign));
    }
}
