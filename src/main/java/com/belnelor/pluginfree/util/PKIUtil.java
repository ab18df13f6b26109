package com.belnelor.pluginfree.util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class PKIUtil {

	/**
	 * @return a new RSA-2048 key pair
	 */
	public static KeyPair generateKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * @return the X.509 SubjectPublicKeyInfo as PEM
	 */
	public static String writePublicKey(PublicKey key) {
		return "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(key.getEncoded())
				+ "\n-----END PUBLIC KEY-----\n";
	}

	/**
	 * @return the PKCS#8 private key as hex, the form the session's readers decode
	 */
	public static String writePrivateKey(PrivateKey key) {
		return StringUtil.hexEncode(key.getEncoded());
	}

	public static PublicKey parsePublicKey(String pem) throws Exception {
		String body = pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").replaceAll("\\s", "");
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(body)));
	}

	public static PrivateKey parsePrivateKey(String hex) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(StringUtil.hexDecode(hex)));
	}

	/**
	 * Reads a PEM public key file.
	 */
	public static PublicKey loadPublicKey(String path) throws Exception {
		return parsePublicKey(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.US_ASCII));
	}

	/**
	 * Derives the salt for the server random key: as long as its input, from its SHA-256 digest.
	 */
	public static byte[] makeSalt(byte[] serverRandomKey) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(serverRandomKey);
		byte[] salt = new byte[serverRandomKey.length];
		for (int i = 0; i < salt.length; i++) {
			salt[i] = digest[i % digest.length];
		}
		return salt;
	}


}
