/*
 * Stand-in for the exception of CFCA's PKI toolkit: a certificate, signing or signature check
 * failure.
 */
package com.cfca.util.pki;

public class PKIException extends Exception {

    public PKIException(String message, Throwable cause) {
        super(message, cause);
    }
}
