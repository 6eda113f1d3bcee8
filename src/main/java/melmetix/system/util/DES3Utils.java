package melmetix.system.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import android.util.Base64;

/**
 * The protocol encoding of sensitive request values (phone numbers, passwords, ID and bank
 * numbers): triple DES in CBC mode with PKCS5 padding under a fixed key and IV, then Base64
 * without line breaks. The backend stand-in (stubs/backend) decodes them with the same key and IV.
 */
public class DES3Utils
{
	/** 24-byte key. */
	private static final String SECRET_KEY = "melmetixAgentApp24ByteK!";
	/** 8-byte initialisation vector. */
	private static final String IV = "mlmx2015";
	private static final String ENCODING = "UTF-8";

	public static String encode(String plainText) throws Exception
	{
		DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(ENCODING));
		SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV.getBytes(ENCODING)));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(ENCODING));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
