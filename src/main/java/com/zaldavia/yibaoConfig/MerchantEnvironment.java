package com.zaldavia.yibaoConfig;

import com.yeepay.shade.org.springframework.util.ResourceUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Merchant credentials read from merchantInfo.properties. One shared instance is built on the
 * first getInstance call and never reloaded.
 */
public class MerchantEnvironment {

    /**
     * These empty defaults stay only if loading fails. A key missing from a loaded file sets its
     * field to null, because getProperty returns null.
     */
    private String hmacKey = "";
    private String merId = "";
    private String merchantNo = "";
    private String appKey = "";
    private String terminalno = "";
    private String yopPublicKeyValue = "";
    private String isvPrivateKeyValue = "";
    private String pfxPath = "";
    private String pfxPassword = "";

    private static MerchantEnvironment environment;

    private MerchantEnvironment() {}

    public static MerchantEnvironment getInstance() {
        synchronized (MerchantEnvironment.class) {
            if (environment == null) {
                InputStream inputStream = null;
                // The instance is assigned before loading, so a failed load is not retried. Later
                // callers get the same object with its empty fields.
                environment = new MerchantEnvironment();
                try {
                    // ResourceUtils.getFile needs the resource to be a real file on disk. Inside a
                    // jar it throws, which ends in the catch below.
                    String path = ResourceUtils.getFile("classpath:merchantInfo.properties").getAbsolutePath();
                    inputStream = new FileInputStream(path);
                    Properties properties = new Properties();
                    properties.load(inputStream);
                    environment.hmacKey = properties.getProperty("hmacKey");
                    // Both fields read the same key, so they always hold the same value.
                    environment.merId = properties.getProperty("merchantno");
                    environment.merchantNo = properties.getProperty("merchantno");
                    environment.appKey = properties.getProperty("appKey");
                    environment.terminalno=properties.getProperty("terminalno");
                    environment.yopPublicKeyValue = properties.getProperty("yop_public_key.value");
                    environment.isvPrivateKeyValue = properties.getProperty("isv_private_key.value");
                    environment.pfxPath = properties.getProperty("pfx.path");
                    environment.pfxPassword = properties.getProperty("pfx.password");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return environment;
    }

    public String getHmacKey() {
        return hmacKey;
    }

    public String getMerId() {
        return merId;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getYopPublicKeyValue() {
        return yopPublicKeyValue;
    }

    public String getIsvPrivateKeyValue() {
        return isvPrivateKeyValue;
    }

    public String getPfxPath() {
        return pfxPath;
    }

    public String getPfxPassword() {
        return pfxPassword;
    }
    public String getTerminalno() {
		return terminalno;
	}
}
