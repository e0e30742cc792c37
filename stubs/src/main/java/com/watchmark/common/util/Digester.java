/*
 * Stand-in for the Watchmark digester (outside code, not shipped with this project): an MD5
 * digest of the accumulated text, folded by XOR into 16 bits and written as 4 hex digits.
 * The same text in the same order always gives the same digest.
 */
package com.watchmark.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digester {

    private final MessageDigest md5;

    public Digester() {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void accumulate(String text) {
        try {
            md5.update(String.valueOf(text).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public String get16BitDigestHex() {
        byte[] digest = md5.digest();
        int folded = 0;
        for (int i = 0; i < digest.length; i += 2) {
            folded ^= ((digest[i] & 0xff) << 8) | (digest[i + 1] & 0xff);
        }
        String hex = Integer.toHexString(folded).toUpperCase();
        return "0000".substring(hex.length()) + hex;
    }
}
