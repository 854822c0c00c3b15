/*
 * Stand-in for the envelope opener of Yeepay's YOP SDK. An envelope is "A$B$C": A the Base64 of an
 * AES-128 key sealed with RSA/ECB/PKCS1Padding for the merchant, B the Base64 of the text under
 * AES/ECB/PKCS5Padding, C the Base64 SHA256withRSA signature of the text by Yeepay.
 */
package com.yeepay.g3.frame.yop.ca;

import com.yeepay.g3.facade.yop.ca.dto.DigitalEnvelopeDTO;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DigitalEnvelopeUtils {

    /**
     * Opens dto's cipher text with the merchant's private key, checks Yeepay's signature with its
     * public key and sets the plain text. A bad envelope or signature throws.
     */
    public static DigitalEnvelopeDTO decrypt(DigitalEnvelopeDTO dto, PrivateKey privateKey, PublicKey publicKey) {
        String[] parts = dto.getCipherText().split("\\$");
        if (parts.length != 3) {
            throw new IllegalArgumentException("not a digital envelope");
        }
        Base64.Decoder base64 = Base64.getMimeDecoder();
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(base64.decode(parts[0])), "AES"));
            byte[] plain = aes.doFinal(base64.decode(parts[1]));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            signature.update(plain);
            if (!signature.verify(base64.decode(parts[2]))) {
                throw new SecurityException("the envelope's signature does not verify");
            }
            dto.setPlainText(new String(plain, StandardCharsets.UTF_8));
            return dto;
        } catch (GeneralSecurityException e) {
            throw new SecurityException("the envelope cannot be opened", e);
        }
    }
}
