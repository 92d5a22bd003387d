package com.garmelin.ssm.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric string encryption under a key string: AES-CBC with the SHA-256 digest of the key and
 * a zero IV, Base64 text out. The same plain text and key always give the same cipher text. Used
 * both for the ids and passwords kept in the database and for the login password sent to the
 * server.
 */
public class MyCrypto {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/** Returns "" for an empty or null plain text. */
	public static String encrypt(String key, String plain) {
		if (TextUtils.isEmpty(plain)) {
			return "";
		}
		try {
			// NO_WRAP gives one line with no breaks; decrypt must use the same flag. A failure
			// also gives "", so it cannot be told apart from empty input.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** Returns "" for an empty or null cipher text and for one it cannot read. */
	public static String decrypt(String key, String encrypted) {
		if (TextUtils.isEmpty(encrypted)) {
			return "";
		}
		try {
			// Text that is not Base64, a wrong key (which in most cases fails the padding check)
			// and bytes that are not UTF-8 all give "".
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Turns a dotted IPv4 address into its number as decimal text, e.g. "192.168.0.10" gives
	 * "3232235530". Anything else, null and "" included, gives "0".
	 */
	public static String convertStringToDec(String ip) {
		long value = 0;
		try {
			String[] parts = ip.trim().split("\\.");
			if (parts.length != 4) {
				return "0";
			}
			for (String part : parts) {
				int b = Integer.parseInt(part);
				if (b < 0 || b > 255) {
					return "0";
				}
				value = (value << 8) | b;
			}
		} catch (Exception e) {
			return "0";
		}
		return String.valueOf(value);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// A null key is hashed as the text "null" instead of throwing. The 32-byte digest makes
		// this an AES-256 key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(digest, "AES"), new IvParameterSpec(new byte[16]));
		return cipher;
	}
}
