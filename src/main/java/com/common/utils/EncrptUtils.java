/*
 * Encrypts a string with RSA under a fixed embedded public key and returns the ciphertext as
 * Base64 bytes. encrypt passes the Base64 key text to getPu, which decodes and parses it. It then
 * initializes a PKCS#1-padded cipher with that key and Base64-encodes the cipher output. getPr
 * parses a Base64 PKCS#8 private key the same way.
 */
package com.common.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncrptUtils {

    /**
     * Base64 text of an X.509-encoded RSA public key; getPu decodes it before parsing.
     */
    private static String pub = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDdOj40yEB48XqWxmPILmJAc7UecIN7F32etSHF9rwbuEh3+iTPOGSxhoSQpOED0vOb0ZIMkBXZSgsxLaBSin2RZ09YKWRjtpCA0kDkiD11gj4tzTiMl9qq1kwSK7ZkGAgodEn3yIILVmQDuEImHOXFtulvJ71ka07u3LuwUNdB/wIDAQAB";

    /**
     * 对数据进行加密
     *
     * @param str
     * @return
     * @throws Exception
     */
    public static byte[] encrypt(String str) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        // The cast holds because getPu builds the key with an RSA KeyFactory.
        RSAPublicKey rsa = (RSAPublicKey) getPu(pub.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, rsa);
        // str.getBytes uses the platform default charset, and PKCS#1 v1.5 padding caps the
        // plaintext at the modulus length minus 11 bytes, so longer input makes doFinal throw.
        return encodeByBase64(cipher.doFinal(str.getBytes()));
    }

    public static byte[] encodeByBase64(byte[] s) {
        // Base64.DEFAULT wraps long output with line breaks, so encrypt's result can contain
        // newlines.
        return Base64.encode(s, Base64.DEFAULT);
    }

    public static byte[] decodeBase64(byte[] s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    /**
     * 获取私钥
     *
     * @param keyBytes
     * @return
     * @throws Exception
     */
    public static PrivateKey getPr(byte[] keyBytes) throws Exception {
        // keyBytes must be Base64 text rather than raw DER, since it is decoded before parsing.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(decodeBase64(keyBytes));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(pkcs8KeySpec);
    }

    /**
     * 获取公钥
     *
     * @param keyBytes
     * @return
     * @throws Exception
     */
    public static PublicKey getPu(byte[] keyBytes) throws Exception {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodeBase64(keyBytes));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(x509KeySpec);
    }
}
