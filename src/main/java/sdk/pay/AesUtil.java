/*
 * Decrypts AES-CBC data using a key and IV given as strings, logging the problem and returning
 * null on any failure instead of throwing.
 */
package sdk.pay;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesUtil {

    /** AES/CBC/PKCS5Padding with the UTF-8 bytes of key and iv. Null when the data cannot be decrypted. */
    static byte[] decrypt(byte[] data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long and the IV's exactly 16, or init
            // throws and null is returned. Non-ASCII characters count as more than one byte.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
            return cipher.doFinal(data);
        } catch (Exception e) {
            PayLogUtil.log("decrypt failed: " + e);
            return null;
        }
    }
}
