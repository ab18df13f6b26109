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

	private static final String PUBLIC_KEY = "PUBLIC KEY";

	private static final String PRIVATE_KEY = "PRIVATE KEY";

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
		return writePem(PUBLIC_KEY, key.getEncoded());
	}

	/**
	 * @return the PKCS#8 private key as PEM
	 */
	public static String writePrivateKey(PrivateKey key) {
		return writePem(PRIVATE_KEY, key.getEncoded());
	}

	public static PublicKey parsePublicKey(String pem) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(readPem(PUBLIC_KEY, pem)));
	}

	public static PrivateKey parsePrivateKey(String pem) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(readPem(PRIVATE_KEY, pem)));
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

	private static String writePem(String type, byte[] der) {
		return "-----BEGIN " + type + "-----\n"
				+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
				+ "\n-----END " + type + "-----\n";
	}

	private static byte[] readPem(String type, String pem) {
		String body = pem.replace("-----BEGIN " + type + "-----", "").replace("-----END " + type + "-----", "");
		return Base64.getMimeDecoder().decode(body.replaceAll("\\s", ""));
	}
}
