/*
 * encryptString runs AES in ECB mode with PKCS5 padding under the fixed KEY, so equal texts always
 * give equal output, and Base64 NO_WRAP keeps the result on one line.
 */
package com.talmelor.antivirus.aisecurity.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud's request encoding: AES with the shared key over the UTF-8 text, then Base64.
 */
public class CryptoUtil {

	private static final byte[] KEY = "talmelor-av-2017".getBytes();

	public static String encryptString(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
