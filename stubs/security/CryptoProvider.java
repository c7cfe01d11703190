/*
 * Stand-in for the platform's "Crypto" security provider, which Android dropped and this host
 * lacks. DataMng asks it for SHA1PRNG: here a SHA-1 generator whose output, once seeded, depends
 * on the seed alone, so the same seed gives the same key on every call. stubs/crypto.security
 * registers it for the host.
 */
package security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public final class CryptoProvider extends Provider {
	public CryptoProvider() {
		super("Crypto", "1.0", "SHA1PRNG");
		put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
	}

	public static final class Sha1Prng extends SecureRandomSpi {
		private byte[] mState;
		private long mCounter;

		@Override
		protected void engineSetSeed(byte[] seed) {
			mState = mState == null ? sha1(seed) : sha1(mState, seed);
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			if (mState == null) {
				engineSetSeed(engineGenerateSeed(20));
			}
			for (int done = 0; done < bytes.length;) {
				byte[] block = sha1(mState, Long.toString(mCounter++).getBytes());
				int n = Math.min(block.length, bytes.length - done);
				System.arraycopy(block, 0, bytes, done, n);
				done += n;
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return new SecureRandom().generateSeed(numBytes);
		}

		private static byte[] sha1(byte[]... parts) {
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				for (byte[] part : parts) {
					md.update(part);
				}
				return md.digest();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
