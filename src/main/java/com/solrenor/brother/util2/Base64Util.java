/*
 * Provides a Base64 encoder over a fixed 64-character alphabet with '=' padding, an MD5 hex digest
 * helper, and a keyed scrambler built on both. encodeWithRandomKey first Base64-encodes its input
 * through encodeString and encodeBytes, then shifts every output character by an amount derived
 * from one random key character and the MD5 of salt plus that character. All methods are static
 * and share the class-level random generator, salt and alphabet.
 */
package com.solrenor.brother.util2;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

/**
 * Base64Util
 */
public class Base64Util {

    private static Random random = new Random();

	/**
	 * Mixed into the MD5 input in encodeWithRandomKey, so changing it changes every shift that
	 * method produces.
	 */
	public static  String salt = "SALT_PLACEHOLDER";

    private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    private static int[] decodeTable = new int[256];

    static {
        // Characters outside the alphabet stay at -1 and the alphabet characters then receive
        // their 6-bit index.
        Arrays.fill(decodeTable, -1);
        for (int i = 0, iS = alphabet.length; i < iS; i++)
            decodeTable[alphabet[i]] = i;
        // '=' maps to 0 so padding counts as zero bits rather than an invalid character.
        decodeTable['='] = 0;
    }

    /**
     * 编码
     *
     * @param  src 原始字符串
     * @return src 结果
     */
    public static String encodeString(String src) {
        byte[] bytes = null;
        try {
            // If the charset lookup failed, bytes stays null and encodeBytes returns an empty
            // string.
            bytes = src.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return encodeBytes(bytes);
    }
    /**
     * 编码
     *
     * @param  source 原始字节数组
     * @return src 结果
     */
    public static String encodeBytes(byte[] source) {
        int len = source == null ? 0 : source.length;
        if (len == 0) {
            return new String("");
        }
        // 完整的3字节组的长度
        int evenLen = (len / 3) * 3;
        int last = len - 1;
        // 输出长度（含补位）
        int outLen = ((last / 3) + 1) << 2;
        char[] out = new char[outLen];

        // 每3个字节编码为4个字符
        for (int s = 0, d = 0; s < evenLen; ) {
            int bits = (source[s++] & 0xff) << 16 | (source[s++] & 0xff) << 8 | (source[s++] & 0xff);
            out[d++] = alphabet[(bits >>> 18) & 0x3f];
            out[d++] = alphabet[(bits >>> 12) & 0x3f];
            out[d++] = alphabet[(bits >>> 6) & 0x3f];
            out[d++] = alphabet[bits & 0x3f];
        }

        // 剩余1或2个字节，用'='补位
        int left = len - evenLen;
        if (left > 0) {
            // Packs the leftover bytes into 18 bits: the first byte shifted by 10 and, when two
            // remain, the second by 2, so the top three 6-bit fields line up with the output
            // characters.
            int bits = ((source[evenLen] & 0xff) << 10) | (left == 2 ? ((source[last] & 0xff) << 2) : 0);
            out[outLen - 4] = alphabet[bits >> 12];
            out[outLen - 3] = alphabet[(bits >>> 6) & 0x3f];
            // One leftover byte yields two data characters and two '='; two leftover bytes yield
            // three data characters and one '='.
            out[outLen - 2] = left == 2 ? alphabet[bits & 0x3f] : '=';
            out[outLen - 1] = '=';
        }
        return new String(out);
    }


    /**
     * 用随机选取的密钥字符加密，结果以该字符开头
     * @param str
     * @return
     */
    public static String encodeWithRandomKey(String str, Context ctx){

        String keyTable =
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-=+";
        // n ranges over 0..64, matching the 65-character key table, and the chosen character is
        // prepended to the output so the shift can be rebuilt from it.
        int n = random.nextInt(65);
        int m = n % 8;
        String c = keyTable.charAt(n) + "";


        String md5 = md5Hex(salt + c);


        // Takes m + 7 hex characters starting at m; for n = 10, m = 2 and the key is md5
        // characters 2 through 10.
        md5 = md5.substring(m, (m + m + 7));

            String code = encodeString(str);
            // 随机密钥
            StringBuilder sBuilder = new StringBuilder();
            int i = code.length();
            for (int j = 0, k = 0; j < i; j++, k++) {
                if (k == md5.length()){
                    k = 0;
                }
                // Each Base64 character moves by n plus the code point of the current key
                // character, wrapping modulo 64; k cycles through the key.
                char v = keyTable.charAt((keyTable.indexOf(code.charAt(j)) + n + md5.codePointAt(k)) % 64);
                sBuilder.append( v);
            }

        return c + sBuilder.toString();
    }


    public static String md5Hex(String string) {
        if (string == null) {
            return "";
        }
        StringBuffer md5 = new StringBuffer();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");

            // Uses the platform default charset for the bytes.
            md.update(string.getBytes());
            byte[] md5data = md.digest();
            for (int idx = 0; idx < md5data.length; ++idx) {
                int hex16 = 16;
                // Pads single-digit bytes with a leading zero so the digest is always 32 hex
                // characters.
                if ((md5data[idx] & 0xff) < hex16)
                    md5.append("0" + Integer.toHexString(md5data[idx] & 0xff));
                else
                    md5.append(Integer.toHexString(md5data[idx] & 0xff));
            }
        } catch (Exception e) {
            // On any failure the digest is swallowed and the empty or partial buffer is returned.
            ;
        }
        return md5.toString();
    }
}
