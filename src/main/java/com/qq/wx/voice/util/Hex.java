/*
 * Turns bytes into uppercase hexadecimal text and hashes byte arrays with MD5 or SHA-1 through the
 * standard MessageDigest API.
 */
package com.qq.wx.voice.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hex {
    public static String encode(byte[] input) {
        final char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        // Each byte becomes two characters, so the capacity is twice the input length.
        StringBuilder result = new StringBuilder(input.length << 1);
        for (int i = 0; i < input.length; i++) {
            // Masking before the shift keeps a negative byte from sign-extending, so byte 0xA3
            // gives 'A' then '3'.
            result.append(digits[(input[i] & 0xf0) >> 4]);
            result.append(digits[input[i] & 0x0f]);
        }

        return result.toString();
    }

    public static byte[] generateMD5(byte[] data) {
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            result = md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Stays null if the runtime lacks the algorithm.
        return result;
    }

    public static byte[] generateSHA1(byte[] data) {
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            result = md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
