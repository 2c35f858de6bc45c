/*
 * Turns a hex string into bytes and decrypts it with AES, using the seed's bytes directly as the
 * key. decrypt(String, String) converts the seed with getRawKey, converts the ciphertext with
 * toByte, and runs the byte-level decrypt.
 */
package Objetos;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Aes {

    private final static String HEX = "0123456789ABCDEF";


    /**
     * The seed and the result both use the platform default charset. Through the JCA, the seed's
     * byte length must be a valid AES key size (16, 24 or 32), or cipher init throws.
     */
    public static String decrypt(String seed, String encrypted)
            throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }


    private static byte[] decrypt(byte[] raw, byte[] encrypted)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted =
                cipher.doFinal(encrypted);
        return decrypted;
    }


    /**
     * Reads two hex digits per byte. For example, "0AFF" gives 0x0A and then 255, which byteValue
     * stores as -1. An odd trailing character is dropped, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        return result;
    }


    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }


    private static byte[] getRawKey(byte[] seed) throws Exception {
        final byte[] raw = seed;

        return raw;
    }
}
