package org.evrania.business.main.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Класс для получения MD5-хэша строки.
 */

public class Md5Generate {

    private String text;

    public Md5Generate(String text) {
        this.text = text;
    }

    /**
     * The MD5 of the UTF-8 bytes of the text as 32 lower-case hex digits.
     */
    public String generateMd5() {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
