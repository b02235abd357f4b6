package xml.java;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the encrypted save files: AES in CBC mode with a fixed key and IV, shared by
 * JavaXMLWriter and JavaXMLReader.
 */
class JavaEncryptionUtils {
	static final Key key = new SecretKeySpec(bytes("RicoSaveFileKey!"), "AES");
	static final AlgorithmParameterSpec ivSpec = new IvParameterSpec(bytes("RicoSaveFileIV!!"));

	static Cipher getCipher() throws GeneralSecurityException {
		return Cipher.getInstance("AES/CBC/PKCS5Padding");
	}

	private static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
