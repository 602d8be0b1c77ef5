/*
 * Computes MD5 and SHA-1 digests of strings, byte arrays and files and turns them into lowercase
 * hexadecimal text through toHex. Each digest method catches failures inside its try block and
 * returns null.
 */
package com.melnovio.clean.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashUtils {

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Writes two characters per byte, high nibble first. Example: 0xA5 (-91) gives (0xA5 & 0xf0)
     * >>> 4 = 10, which is 'a', and 0xA5 & 0x0f = 5, so the result is "a5". The masks keep a
     * negative byte from indexing outside the table, and a 16-byte MD5 digest becomes 32
     * characters.
     */
    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 计算字符串hash.
     * @param str 字符串
     * @return hash 字符串
     */
    public static String md5(String str) {
        // getBytes uses the platform default charset, so non-ASCII text hashes as that encoding. A
        // null str throws NullPointerException here, outside the try, rather than returning null.
        byte[] byteStr = str.getBytes();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr, 0, byteStr.length);
            return toHex(messageDigest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5(byte[] byteStr) {
        String toHex = null;

        // Unlike the String overload, a null array fails inside the try and yields null.
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr, 0, byteStr.length);
            toHex = toHex(messageDigest.digest());
        } catch (Exception e) {
            return null;
        }

        return toHex;
    }

    /**
     * 计算文件hash.
     * @param filename 文件路径
     * @return hash 字符串
     */
    public static String md5File(String filename) {
        int read = 0;
        byte[] data = new byte[1024];
        InputStream is = null;
        try {
            is = new FileInputStream(filename);
            MessageDigest messageDigest = MessageDigest
                    .getInstance("MD5");
            messageDigest.reset();
            // Reads in 1024-byte chunks until read returns -1, and feeds only the bytes actually
            // read. A missing or unreadable file prints the exception and yields null.
            while( (read = is.read(data)) > 0 ){
                messageDigest.update(data, 0, read);
            }
            // The stream is closed here and again in finally; any exception from the second close
            // is ignored.
            is.close();
            return toHex(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String sha1(String str) {
        // SHA-1 yields 20 bytes, so the result is 40 hex characters. The default-charset and
        // null-input behaviour match md5(String).
        byte bstr[] = str.getBytes();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(bstr, 0, bstr.length);
            return toHex(md.digest());

        } catch (Exception e) {
            return null;
        }
    }
}
