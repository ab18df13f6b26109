/*
 * Registers a provider whose RSA cipher hands every call to the JDK's SunJCE RSA cipher with the
 * requested mode and padding.
 */
package ncipherkm;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Stand-in for the "nCipherKM" provider of a hardware security module. It registers a JCA
 * provider under that name whose RSA cipher is the JDK's (SunJCE) with the same mode and
 * padding; OAEP with a SHA-2 digest uses that digest for MGF1 too. Register it with
 * Security.addProvider(new NCipherKMProvider()).
 */
public class NCipherKMProvider extends Provider {
	private static final long serialVersionUID = 3981172546120337650L;

	public NCipherKMProvider() {
		super("nCipherKM", 1.0, "Stand-in HSM provider: RSA by the JDK");
		put("Cipher.RSA", RsaCipher.class.getName());
	}

	public static final class RsaCipher extends CipherSpi {
		private String mode = "ECB";
		private String padding = "PKCS1Padding";
		private Cipher cipher = null;

		protected void engineSetMode(String mode) {
			this.mode = mode;
		}

		protected void engineSetPadding(String padding) {
			// the JDK names its digests with a hyphen: OAEPWITHSHA256... is OAEPWithSHA-256...
			this.padding = padding.replaceAll("(?i)SHA(\\d{3})", "SHA-$1");
		}

		protected int engineGetBlockSize() {
			return 0;
		}

		protected int engineGetOutputSize(int inputLen) {
			return cipher.getOutputSize(inputLen);
		}

		protected byte[] engineGetIV() {
			return null;
		}

		protected AlgorithmParameters engineGetParameters() {
			return cipher == null ? null : cipher.getParameters();
		}

		protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
			Matcher oaep = Pattern.compile("(?i)OAEPWith(SHA-\\d{3})AndMGF1Padding").matcher(padding);
			try {
				if (oaep.matches()) {
					String digest = oaep.group(1).toUpperCase();
					cipher = Cipher.getInstance("RSA/" + mode + "/OAEPPadding", "SunJCE");
					// MGF1 here uses the OAEP digest, unlike SunJCE's own
					// OAEPWith...AndMGF1Padding names, which default MGF1 to SHA-1.
					cipher.init(opmode, key, new OAEPParameterSpec(digest, "MGF1", new MGF1ParameterSpec(digest), PSource.PSpecified.DEFAULT), random);
					return;
				}
				cipher = Cipher.getInstance("RSA/" + mode + "/" + padding, "SunJCE");
			} catch (GeneralSecurityException e) {
				throw new java.security.InvalidKeyException(e.getMessage());
			}
			cipher.init(opmode, key, random);
		}

		/**
		 * This stub ignores the given parameters and chooses the digest from the padding name
		 * only.
		 */
		protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws java.security.InvalidKeyException {
			engineInit(opmode, key, random);
		}

		protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws java.security.InvalidKeyException {
			engineInit(opmode, key, random);
		}

		protected byte[] engineUpdate(byte[] input, int offset, int len) {
			return cipher.update(input, offset, len);
		}

		protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset) throws javax.crypto.ShortBufferException {
			return cipher.update(input, offset, len, output, outputOffset);
		}

		protected byte[] engineDoFinal(byte[] input, int offset, int len) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
			return cipher.doFinal(input, offset, len);
		}

		protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset) throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
			return cipher.doFinal(input, offset, len, output, outputOffset);
		}
	}
}
