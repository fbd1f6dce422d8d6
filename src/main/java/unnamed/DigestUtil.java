/*
 * Hashes a string with a MessageDigest whose algorithm name comes from StringTable and renders the
 * digest as lowercase hex; hashString chains getDigestBytes and toHex, and if either throws it
 * prints the stack trace and returns null.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

	public static final String hashString(String value) {
		String res = null;
		try {
			res = toHex(getDigestBytes(value));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	public static final byte[] getDigestBytes(String value) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance(StringTable.instance.getString(-8409));
		messageDigest.reset();
		messageDigest.update(value.getBytes());
		return messageDigest.digest();
	}

	public static final String toHex(byte[] bytes) {
		StringBuffer sbuff = new StringBuffer(bytes.length * 2);
		for (int n = 0; n < bytes.length; n++) {
			int current = bytes[n];
			// Masking undoes sign extension, e.g. byte -1 becomes 255 and prints as ff; values
			// below 16 get a leading 0, e.g. 10 prints as 0a, so each byte takes two characters.
			current = current & 0xff;
			if (current < 16) {
				sbuff.append('0');
			}
			sbuff.append(Integer.toHexString(current));
		}
		return sbuff.toString();
	}
}
