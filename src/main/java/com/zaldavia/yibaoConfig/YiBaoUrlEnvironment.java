/*
 * Holds the gateway server root and the endpoint paths read once from yibaourl.properties on the
 * classpath, with one getter per value. getInstance builds the shared instance under a class lock
 * on its first call, copies twenty-five keys, each under the yibao.url. prefix, into fields, and
 * then returns that same instance on every later call. The fields are written only inside
 * getInstance, so after a successful load they never change. If loading fails, the shared
 * reference is cleared and an IllegalStateException is thrown, so a later call tries the whole
 * load again.
 */
package com.zaldavia.yibaoConfig;

import com.yeepay.shade.org.springframework.util.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class YiBaoUrlEnvironment {

    /**
     * Null means the file was read but lacked that key, because getProperty returns null.
     */
    private String serverRoot = "";
    /**
     * Like serverRoot, each of these empty-string defaults is overwritten by a successful load, so
     * no caller of getInstance ever sees them.
     */
    private String batchPayUri = "";
    private String batchPayQueryUri = "";
    private String splitRecordQueryUri = "";
    private String refundUri = "";
    private String refundQueryUri = "";
    private String authBindCardReqUri = "";
    private String authBindCardConfirmUri = "";
    private String authBindCardResendUri = "";
    private String authRecordQueryUri = "";
    private String authListQueryUri = "";
    private String uniBindCardPayUri = "";
    private String bindCardConfirmUri = "";
    private String bindCardPayResendUri = "";
    private String bindCardPayQueryUri = "";
    private String unionFirstPayUri = "";
    private String firstPaySmsConfUri = "";
    private String firstPaySmsResendUri = "";
    private String firstPayQueryUri = "";
    private String authFileUri = "";
    private String payFileUri = "";
    private String refundFileUri = "";
    private String splitFileUri = "";
    private String h5PayUri = "";
    private String cardPaymentUrl = "";

    /**
     * Null until the first successful load, and read or written only while the class lock is held.
     */
    private static YiBaoUrlEnvironment environment;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private YiBaoUrlEnvironment() {}

    /**
     * Every call takes the class lock, even after loading, which also makes the fields written
     * under that lock visible to each thread that calls this method.
     */
    public static YiBaoUrlEnvironment getInstance() {
        synchronized (YiBaoUrlEnvironment.class) {
            if (environment == null) {
                // The instance is assigned before loading; a failed load clears it and throws, so
                // the next call tries again.
                environment = new YiBaoUrlEnvironment();
                // Declared outside the try so the finally block can close it on both the success
                // path and the failure path.
                InputStream inputStream = null;
                try {
                    // ResourceUtils.getURL finds the resource as a file on disk or inside a jar.
                    inputStream = ResourceUtils.getURL("classpath:yibaourl.properties").openStream();
                    Properties properties = new Properties();
                    // Properties.load reads key=value lines as ISO 8859-1, so non-Latin-1 text in
                    // the file needs unicode escapes.
                    properties.load(inputStream);
                    // For example, a line yibao.url.serverRoot=/api sets serverRoot to "/api", and
                    // a missing line leaves it null.
                    environment.serverRoot = properties.getProperty("yibao.url.serverRoot");
                    environment.batchPayUri = properties.getProperty("yibao.url.batchPayUri");
                    environment.batchPayQueryUri = properties.getProperty("yibao.url.batchPayQueryUri");
                    environment.splitRecordQueryUri = properties.getProperty("yibao.url.splitRecordQueryUri");
                    environment.refundUri = properties.getProperty("yibao.url.refundUri");
                    environment.refundQueryUri = properties.getProperty("yibao.url.refundQueryUri");
                    environment.authBindCardReqUri = properties.getProperty("yibao.url.authBindCardReqUri");
                    environment.authBindCardConfirmUri = properties.getProperty("yibao.url.authBindCardConfirmUri");
                    environment.authBindCardResendUri = properties.getProperty("yibao.url.authBindCardResendUri");
                    environment.authRecordQueryUri = properties.getProperty("yibao.url.authRecordQueryUri");
                    environment.authListQueryUri = properties.getProperty("yibao.url.authListQueryUri");
                    environment.uniBindCardPayUri = properties.getProperty("yibao.url.uniBindCardPayUri");
                    environment.bindCardConfirmUri = properties.getProperty("yibao.url.bindCardConfirmUri");
                    environment.bindCardPayResendUri = properties.getProperty("yibao.url.bindCardPayResendUri");
                    environment.bindCardPayQueryUri = properties.getProperty("yibao.url.bindCardPayQueryUri");
                    environment.unionFirstPayUri = properties.getProperty("yibao.url.unionFirstPayUri");
                    environment.firstPaySmsConfUri = properties.getProperty("yibao.url.firstPaySmsConfUri");
                    environment.firstPaySmsResendUri = properties.getProperty("yibao.url.firstPaySmsResendUri");
                    environment.firstPayQueryUri = properties.getProperty("yibao.url.firstPayQueryUri");
                    environment.authFileUri = properties.getProperty("yibao.url.authFileUri");
                    environment.payFileUri = properties.getProperty("yibao.url.payFileUri");
                    environment.refundFileUri = properties.getProperty("yibao.url.refundFileUri");
                    environment.splitFileUri = properties.getProperty("yibao.url.splitFileUri");
                    // The field h5PayUri is read from the key yibao.url.h5PayUrl, spelled with
                    // Url, so the file must use that spelling.
                    environment.h5PayUri = properties.getProperty("yibao.url.h5PayUrl");
                    environment.cardPaymentUrl = properties.getProperty("yibao.url.cardPaymentUrl");
                } catch (Exception e) {
                    // Catching Exception wraps IOException and runtime failures alike and keeps
                    // the original as the cause.
                    environment = null;
                    throw new IllegalStateException("yibaourl.properties cannot be loaded", e);
                } finally {
                    try {
                        if (inputStream != null) {
                            // A failure here is only printed, so a completed load is still
                            // returned, and an exception already thrown from the catch still
                            // propagates.
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returned inside the lock, so a caller never receives an instance that is only partly
            // loaded.
            return environment;
        }
    }

    /**
     * Returns the stored value as it is, which can be null when the file lacked the key.
     */
    public String getServerRoot() {
        return serverRoot;
    }

    public String getBatchPayUri() {
        return batchPayUri;
    }

    public String getBatchPayQueryUri() {
        return batchPayQueryUri;
    }

    public String getSplitRecordQueryUri() {
        return splitRecordQueryUri;
    }

    public String getRefundUri() {
        return refundUri;
    }

    public String getRefundQueryUri() {
        return refundQueryUri;
    }

    public String getAuthBindCardReqUri() {
        return authBindCardReqUri;
    }

    public String getAuthBindCardConfirmUri() {
        return authBindCardConfirmUri;
    }

    public String getAuthBindCardResendUri() {
        return authBindCardResendUri;
    }

    public String getAuthRecordQueryUri() {
        return authRecordQueryUri;
    }

    public String getAuthListQueryUri() {
        return authListQueryUri;
    }

    public String getUniBindCardPayUri() {
        return uniBindCardPayUri;
    }

    public String getBindCardConfirmUri() {
        return bindCardConfirmUri;
    }

    public String getBindCardPayResendUri() {
        return bindCardPayResendUri;
    }

    public String getBindCardPayQueryUri() {
        return bindCardPayQueryUri;
    }

    public String getUnionFirstPayUri() {
        return unionFirstPayUri;
    }

    public String getFirstPaySmsConfUri() {
        return firstPaySmsConfUri;
    }

    public String getFirstPaySmsResendUri() {
        return firstPaySmsResendUri;
    }

    public String getFirstPayQueryUri() {
        return firstPayQueryUri;
    }

    public String getAuthFileUri() {
        return authFileUri;
    }

    public String getPayFileUri() {
        return payFileUri;
    }

    public String getRefundFileUri() {
        return refundFileUri;
    }

    public String getSplitFileUri() {
        return splitFileUri;
    }

    public String getH5PayUri() {
        return h5PayUri;
    }

	/**
	 * Like the other getters, this returns null if yibao.url.cardPaymentUrl was absent from the
	 * file.
	 */
	public String getCardPaymentUrl() {
		return cardPaymentUrl;
	}
}
