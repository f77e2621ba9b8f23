/*
 * Sends encrypted JSON requests to the ad server and builds the encrypted data parameter of
 * redirect links. Both paths run UTF-8 text through the cipher that CryptUtils derives from
 * SERVER_KEY. connectJSONServer returns the response on 200 and throws on anything else.
 * getRedirectPackCryptoString wraps the same kind of bytes in URL-safe Base64 so they can sit in a
 * query parameter.
 */
package com.evrerio.adon.android.utils;

import android.util.Base64;

import com.evrerio.adon.android.exception.ServiceUnavailableException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Talks to the ad server: request bodies go out encrypted with the key the server shares.
 */
public class IOUtils {
	/**
	 * The key string the server decrypts with; HandlerTest builds its decrypting cipher from the
	 * same string to read a redirect's data.
	 */
	private static final String SERVER_KEY = "<server-key>";

	private static IOUtils sharedInstance;

	/**
	 * Creates the shared instance lazily on the first call; the object holds no state of its own.
	 */
	public static IOUtils instance() {
		if (sharedInstance == null)
			sharedInstance = new IOUtils();

		return sharedInstance;
	}

	/**
	 * Posts the encrypted JSON to the url, the SDK version in the X-ADON-SDK_VERSION header, and
	 * returns the response for the caller to read its X-ADON-* headers and body. Any answer but 200
	 * throws ServiceUnavailableException.
	 */
	public HttpResponse connectJSONServer(String json, String url, String sdkVersion)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException,
			NoSuchProviderException, IOException, ServiceUnavailableException, URISyntaxException {
		// Uses a new client for each request; the returned response's entity is left for the
		// caller to read.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(new URI(url));
		httpPost.setHeader("X-ADON-SDK_VERSION", sdkVersion);
		// The body is the raw cipher bytes, not Base64. PKCS5 padding rounds n bytes up to 8 * (n
		// / 8 + 1), so a 20-byte JSON text is sent as 24 bytes and a 16-byte one also as 24.
		httpPost.setEntity(new ByteArrayEntity(encrypt(json)));
		HttpResponse response = httpClient.execute(httpPost);
		if (response.getStatusLine().getStatusCode() != 200) {
			// The message joins the url and the status line, so a 503 answer carries its status
			// code and reason after the url.
			throw new ServiceUnavailableException(url + ": " + response.getStatusLine());
		}
		return response;
	}

	/**
	 * The text encrypted as for a request, in URL-safe Base64.
	 */
	public String getRedirectPackCryptoString(String text) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException,
			IllegalBlockSizeException, BadPaddingException, IOException {
		// URL_SAFE writes - and _ in place of + and /, and NO_WRAP leaves out line breaks, so the
		// text fits in a query parameter; HandlerTest reads it back with Base64.URL_SAFE.
		return Base64.encodeToString(encrypt(text), Base64.URL_SAFE | Base64.NO_WRAP);
	}

	private byte[] encrypt(String text) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeySpecException, IllegalBlockSizeException,
			BadPaddingException, IOException {
		// Derives a new cipher on every call, so concurrent calls share no cipher state.
		return CryptUtils.getCipher(SERVER_KEY, Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
	}
}
