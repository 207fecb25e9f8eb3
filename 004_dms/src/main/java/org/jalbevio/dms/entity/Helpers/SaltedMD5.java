package org.jalbevio.dms.entity.Helpers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Salted, iterated password hash (PBKDF2WithHmacSHA1). The stored form is
 * "iterations:salt:hash" with salt and hash in hex, e.g. "1300000:3f1a...:9c0b...", so every hash
 * made here starts with "1300000:". A stored hash is checked with its own iterations, so hashes
 * stored with 200 still match.
 */
public class SaltedMD5 {
	public static final int iterations = 1300000;
	private static final int saltLength = 16;
	// SHA-1's own output length, so PBKDF2 runs its iterations once per hash.
	private static final int hashBits = 20 * 8;

	public static String generateStorngPasswordHash(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] salt = new byte[saltLength];
		new SecureRandom().nextBytes(salt);
		byte[] hash = pbkdf2(password.toCharArray(), salt, iterations, hashBits);
		return iterations + ":" + Hex.encodeHexString(salt) + ":" + Hex.encodeHexString(hash);
	}

	/**
	 * Hashes the given password with the iterations and salt of the stored hash and compares the
	 * results. A stored value not in the form "iterations:salt:hash" never matches.
	 */
	public static boolean validatePassword(String originalPassword, String storedPassword) throws NoSuchAlgorithmException, InvalidKeySpecException, DecoderException {
		String[] parts = storedPassword.split(":");
		if (parts.length != 3)
			return false;
		int storedIterations = Integer.parseInt(parts[0]);
		byte[] salt = Hex.decodeHex(parts[1].toCharArray());
		byte[] hash = Hex.decodeHex(parts[2].toCharArray());
		byte[] testHash = pbkdf2(originalPassword.toCharArray(), salt, storedIterations, hash.length * 8);
		return MessageDigest.isEqual(hash, testHash);
	}

	private static byte[] pbkdf2(char[] password, byte[] salt, int iterationCount, int keyLength) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PBEKeySpec spec = new PBEKeySpec(password, salt, iterationCount, keyLength);
		SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		return skf.generateSecret(spec).getEncoded();
	}
}
