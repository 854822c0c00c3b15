package com.zaldavia.yibaoConfig;

import com.yeepay.shade.org.springframework.util.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Merchant credentials read from merchantInfo.properties. One shared instance is built on the
 * first getInstance call that loads the file, and never reloaded.
 */
public class MerchantEnvironment {

    /**
     * A key missing from the loaded file sets its field to null, because getProperty returns null.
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
                // The instance is assigned before loading; a failed load clears it and throws, so
                // the next call tries again.
                environment = new MerchantEnvironment();
                try {
                    // ResourceUtils.getURL finds the resource as a file on disk or inside a jar.
                    inputStream = ResourceUtils.getURL("classpath:merchantInfo.properties").openStream();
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
                    environment = null;
                    throw new IllegalStateException("merchantInfo.properties cannot be loaded", e);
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
