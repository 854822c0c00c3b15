/*
 * Stand-in for the digital envelope of Yeepay's YOP SDK: the sealed text of a notification and,
 * once opened, its plain text.
 */
package com.yeepay.g3.facade.yop.ca.dto;

public class DigitalEnvelopeDTO {

    private String cipherText;
    private String plainText;

    public String getCipherText() {
        return cipherText;
    }

    public void setCipherText(String cipherText) {
        this.cipherText = cipherText;
    }

    public String getPlainText() {
        return plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }
}
