package com.elvivio.freeflow.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding with the key's UTF-8 bytes, as the server decrypts the request params.
 */
public class DesUtils {

	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptKey.getBytes("UTF-8"), "DES"));
		// PKCS5 pads to whole 8-byte blocks, e.g. 10 bytes of text encrypt to 16.
		byte[] encrypted = cipher.doFinal(encryptString.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 on one line, because it goes into a URL query.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
