/*
 * Parses a hex string into bytes, two characters per byte, into a caller-supplied array.
 */
package com.qq.wx.voice.util;

public class Key {
    public static int convertChar(char ch) {
        if (ch >= '0' && ch <= '9')
            return ch - '0';
        else if (ch >= 'a' && ch <= 'f')
            return ch - 'a' + 10;
        else if (ch >= 'A' && ch <= 'F')
            return ch - 'A' + 10;
        return -1;
    }

    public static int convertKey(final String exchangeKey, byte[] value) {
        int val = 0;
        if (exchangeKey != null && exchangeKey.length() > 0
                && (exchangeKey.length() % 2 == 0)) {
            for (int idx = 0; idx < exchangeKey.length(); idx += 2) {
                // For "3f", 3 << 4 plus 15 gives 0x3F, and value needs length/2 bytes.
                val = convertChar(exchangeKey.charAt(idx)) << 4;
                val += convertChar(exchangeKey.charAt(idx + 1));
                value[idx / 2] = (byte) val;
            }
        }
        // Returns 0 even when a null, empty or odd-length key leaves value untouched.
        return 0;
    }
}
