/*
 * Encode hashes the shared key and splits the hash into halves that give keya and keyb, then takes
 * a fresh salt keyc. The RC4 key is keya followed by MD5(keya + keyc). The plaintext is the zero
 * expiry, the first 16 characters of MD5(text + keyb) and the text, and rc4's output is
 * base64-encoded behind keyc.
 */
package net.taltaria.lottery.http;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import net.taltaria.lottery.util.MD5Util;

/**
 * The common PHP authcode scheme that the servers read the "code" field with: RC4 over a
 * 10-digit expiry (0, none), 16 check characters and the text, keyed by the shared key and a
 * random 4-character salt that leads the base64 result, which carries no padding.
 */
public class Authcode {

    private static final int CKEY_LENGTH = 4;

    public static String Encode(String source, String key) {
        try {
            key = MD5Util.md5(key);
            String keya = MD5Util.md5(key.substring(0, 16));
            String keyb = MD5Util.md5(key.substring(16, 32));
            String md5Time = MD5Util.md5(String.valueOf(System.nanoTime()));
            // The salt is the last four characters of an MD5 of the nanosecond clock, so repeated
            // calls normally use different salts and therefore different keys.
            String keyc = md5Time.substring(md5Time.length() - CKEY_LENGTH);
            byte[] cryptkey = (keya + MD5Util.md5(keya + keyc)).getBytes("UTF-8");

            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] head = ("0000000000" + MD5Util.md5(source + keyb).substring(0, 16)).getBytes("UTF-8");
            text.write(head, 0, head.length);
            byte[] body = source.getBytes("UTF-8");
            text.write(body, 0, body.length);

            byte[] result = rc4(text.toByteArray(), cryptkey);
            // Example: a 6-byte text makes 26 + 6 = 32 bytes, which base64 writes as 44 characters
            // ending in one '='; it is sent as 43 after the salt.
            return keyc + Base64.encodeToString(result, Base64.NO_WRAP).replace("=", "");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static byte[] rc4(byte[] data, byte[] cryptkey) {
        int[] box = new int[256];
        int[] rndkey = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
            rndkey[i] = cryptkey[i % cryptkey.length] & 0xff;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + box[i] + rndkey[i]) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        byte[] result = new byte[data.length];
        for (int i = 0, a = 0, j = 0; i < data.length; i++) {
            a = (a + 1) % 256;
            j = (j + box[a]) % 256;
            int tmp = box[a];
            box[a] = box[j];
            box[j] = tmp;
            result[i] = (byte) (data[i] ^ box[(box[a] + box[j]) % 256]);
        }
        return result;
    }
}
