/*
 * Encrypts and decrypts strings with AES, deriving the key from a seed string and carrying
 * ciphertext as uppercase hex. The WithSeed pair takes its seed from JniUtil.getSeed and returns
 * the input unchanged on any exception. decrypt recovers the text only when generateAesKey
 * produces the same key for the seed as it did at encryption time.
 */
package tv.garvoza.professional.utils;

import android.os.Build;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description 加密
 * <p/>
 */
public class CryptoUtil {
    /**
     * On failure the plaintext comes back unchanged, so the result alone doesn't show whether
     * encryption happened.
     */
    public static String encryptWithSeed(String content) {
        try {
            content = CryptoUtil.encrypt(JniUtil.getSeed(), content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static String decryptWithSeed(String content) {
        try {
            content = CryptoUtil.decrypt(JniUtil.getSeed(), content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Cleartext bytes use the platform default charset, and decrypt rebuilds the string with that
     * same default.
     */
    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] rawKey = CryptoUtil.generateAesKey(seed.getBytes());
        byte[] result = CryptoUtil.aesEncrypt(rawKey, cleartext.getBytes());
        return CryptoUtil.bytesToHex(result);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] rawKey = CryptoUtil.generateAesKey(seed.getBytes());
        byte[] enc = CryptoUtil.hexToBytes(encrypted);
        byte[] result = CryptoUtil.aesDecrypt(rawKey, enc);
        return new String(result);
    }

    /**
     * Seeds a SHA1PRNG before its first use and asks KeyGenerator for a 256-bit key, which is 32
     * raw bytes. On API 17 and above, the "Crypto" provider is requested by name.
     */
    private static byte[] generateAesKey(byte[] keySeed) throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        if (Build.VERSION.SDK_INT >= 17) {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        sr.setSeed(keySeed);
        int keySize = 256;
        keyGen.init(keySize, sr);
        SecretKey key = keyGen.generateKey();
        return key.getEncoded();
    }

    private static byte[] aesEncrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Plain "AES" leaves the mode and padding to the provider default; aesDecrypt uses the
        // same string, so both sides match.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] aesDecrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    /**
     * Expects an even-length string, and a trailing odd character is dropped. For example, "0AFF"
     * gives 0x0A and then 255, which byteValue turns into -1.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            String hexPart = hex.substring(i * 2, i * 2 + 2);
            result[i] = Integer.valueOf(hexPart, 16).byteValue();
        }
        return result;
    }

    /**
     * A null array yields ""; otherwise each byte becomes two uppercase hex digits.
     */
    public static String bytesToHex(byte[] buf) {
        String dest = "";
        if (buf == null) {
            return dest;
        }
        StringBuffer sb = new StringBuffer(buf.length * 2);
        for (int i = 0; i < buf.length; i++) {
            appendHexByte(sb, buf[i]);
        }
        dest = sb.toString();
        return dest;
    }

    private static void appendHexByte(StringBuffer sb, byte b) {
        String HEXES = "0123456789ABCDEF";
        // The mask removes sign-extended bits. For b = -1, b >> 4 is -1, and masking gives 15, so
        // the byte is written as "FF".
        sb.append(HEXES.charAt(b >> 4 & 0x0F)).append(HEXES.charAt(b & 0x0F));
    }
}
