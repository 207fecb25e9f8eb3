package org.jalbevio.dms.resource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.entity.Document.Document;

/**
 * Builds and reads the tokens of the /png/ and /pdf/ resource URLs. A token is the document id
 * and an HMAC-SHA256 of it, keyed with a random key kept in the session, so a token is only
 * accepted in the session that made it. Example: "42.kQ3...".
 */
public class DmsCrypt {
	private static final String KEY_ATTRIBUTE = "dmsCryptKey";
	private static final String ALGORITHM = "HmacSHA256";

	public static String getEncodedResource(DmsWebSession session, Document document) {
		String id = String.valueOf(document.getId());
		return id + "." + sign(getKey(session), id);
	}

	/**
	 * Returns the document id of the token, or -1 when the token was not made in this session.
	 */
	public static int getDecodedResource(DmsWebSession session, String encodedResource) {
		try {
			int dot = encodedResource.indexOf('.');
			String id = encodedResource.substring(0, dot);
			byte[] signature = encodedResource.substring(dot + 1).getBytes(StandardCharsets.US_ASCII);
			if (!MessageDigest.isEqual(signature, sign(getKey(session), id).getBytes(StandardCharsets.US_ASCII))) {
				return -1;
			}
			return Integer.parseInt(id);
		} catch (Exception e) {
			return -1;
		}
	}

	private static synchronized byte[] getKey(DmsWebSession session) {
		byte[] key = (byte[]) session.getAttribute(KEY_ATTRIBUTE);
		if (key == null) {
			key = new byte[32];
			new SecureRandom().nextBytes(key);
			session.setAttribute(KEY_ATTRIBUTE, key);
		}
		return key;
	}

	private static String sign(byte[] key, String value) {
		try {
			Mac mac = Mac.getInstance(ALGORITHM);
			mac.init(new SecretKeySpec(key, ALGORITHM));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
