/*
 * Wraps AESCryptor.crypt in string and byte-array helpers. Each helper passes the current time,
 * plus a mode of 1 for the encrypt methods or 0 for the decrypt methods.
 */
package com.melnovio.clean.utils;

import android.util.Base64;

import com.aes.AESCryptor;

public class AesCryptUtils {

	public static byte[] key = new byte[] { '0', '0', '0', '0', '0', '0', '0',
			'0', '0', '0', '0', '0', '0', '0', '0', '0' };

	/**
	 * Base64-decodes the input before crypting and reads the result as UTF-8. decryptString runs
	 * the steps in reverse, so its output is Base64 text. Every helper here prints the exception
	 * and returns null on failure.
	 */
	public static String encryptString(String s) {
		String ret = null;
		byte[] debase64 = null;
		try {
			debase64 = Base64.decode(s.getBytes(), 0);
			byte[] encrypt = AESCryptor.crypt(debase64,
					System.currentTimeMillis(), 1);
			ret = new String(encrypt, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String decryptString(String s) {
		String ret = null;
		try {
			byte[] decrypt = AESCryptor.crypt(s.getBytes(),
					System.currentTimeMillis(), 0);
			ret = Base64.encodeToString(decrypt, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static byte[] encrypt(byte[] b) {
		byte[] ret = null;
		try {
			ret = AESCryptor.crypt(b, System.currentTimeMillis(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static byte[] decrypt(byte[] b) {
		byte[] ret = null;
		try {
			ret = AESCryptor.crypt(b, System.currentTimeMillis(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
