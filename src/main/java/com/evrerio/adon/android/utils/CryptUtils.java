/*
 * Derives a DESede cipher from a key string and uses it to seal and open the click list. IOUtils
 * uses the same derivation for server traffic. The key is a digest of the string, so the same
 * string always gives the same key. Sealing and opening therefore only need the same string, and a
 * list sealed under any other string cannot be opened.
 */
package com.evrerio.adon.android.utils;

import com.evrerio.adon.android.entity.RespClickList;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class CryptUtils {

	/**
	 * A DESede cipher keyed by the SHA-256 digest of the key string, in the given Cipher mode.
	 */
	public static Cipher getCipher(String key, int mode) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
		// SHA-256 gives 32 bytes, and DESedeKeySpec uses the first 24 of them as the key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(Charset.forName("UTF-8")));
		// ECB with PKCS5 padding takes no IV, so the same text under the same key always encrypts
		// to the same bytes.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(digest)));
		return cipher;
	}

	/**
	 * Seals the click list under the key. A cipher failure leaves as an IOException.
	 */
	public static SealedObject clickListEnc(String key, RespClickList list) throws IOException {
		try {
			return new SealedObject(list, getCipher(key, Cipher.ENCRYPT_MODE));
		} catch (GeneralSecurityException e) {
			// Only the exception's text is kept in the IOException; the original exception is not
			// attached as its cause.
			throw new IOException(e.toString());
		}
	}

	/**
	 * Opens a sealed click list. A list sealed under another key fails as an IOException.
	 */
	public static RespClickList clickListDec(String key, SealedObject sealed)
			throws IOException, ClassNotFoundException {
		try {
			// A wrong key fails at the padding check and surfaces as IOException; ClickTest relies
			// on this when a file sealed under another key reads as empty.
			return (RespClickList) sealed.getObject(getCipher(key, Cipher.DECRYPT_MODE));
		} catch (GeneralSecurityException e) {
			throw new IOException(e.toString());
		}
	}
}
