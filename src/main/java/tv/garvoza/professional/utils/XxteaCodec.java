/*
 * Encrypts a string with XXTEA-style rounds and returns URL-safe Base64. Bytes are packed into
 * little-endian ints with the byte count appended as an extra word. The rounds mix these words
 * with the key ints, and the result is unpacked back into bytes, length word included.
 */
package tv.garvoza.professional.utils;

import android.util.Base64;

public class XxteaCodec {
	public static String encryptUrlSafe(String raw, String key){
		byte[] ktbKey = key.getBytes();
		byte[] rawBytes = raw.getBytes();
		byte[] encrypt = encryptBytes(rawBytes, ktbKey);
		// getBytes uses the platform default charset. +, / and = become -, _ and . so the text can
		// sit in a URL.
		String encStr = new String(Base64.encode(encrypt, Base64.NO_WRAP));
		encStr = encStr.replace('+', '-');
		encStr = encStr.replace('/', '_');
		encStr = encStr.replace('=', '.');
		return encStr;
	}
	  public static byte[] encryptBytes(byte[] data, byte[] key) {
		    // An empty input comes back unchanged, so an empty string encodes to an empty string.
		    if (data.length == 0) {
		    	return data;
		    }
		    return toByteArray(xteaCore(toIntArray(data, true), toIntArray(key, false)),false);
		  }
	    public static int[] xteaCore(int[] v, int[] k) {
	        int n = v.length - 1;
	        if (n < 1) {
	            return v;
	        }
	        // A key shorter than four ints is zero-padded. Only indexes 0 to 3 are read, so key
	        // bytes past 16 have no effect.
	        if (k.length < 4) {
	            int[] Key = new int[4];
	            System.arraycopy(k, 0, Key, 0, k.length);
	            k = Key;
	        }
	        int z = v[n];
	        int y;
	        int delta = 0x9e3779b9;
	        // Fewer rounds for more words: 3 words (8 data bytes plus the length) give 6 + 52/3 =
	        // 23.
	        int q = 6 + 52 / (n + 1);
	        int sum = 0;
	        while (q-- > 0) {
	            sum += delta;
	            int e = (sum >>> 2) & 3;
	            int p;
	            for (p = 0; p < n; p++) {
	                y = v[p + 1];
	                z = v[p] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
	            }
	            y = v[0];
	            z = v[n] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
	        }
	        return v;
	    }
	    
	    private static int[] toIntArray(byte[] data, boolean includeLength) {
	        // Rounds up to whole ints, so 5 bytes need 2. Byte i goes to int i/4 at shift 8*(i%4),
	        // so bytes 01 02 give 0x0201.
	        int n = (((data.length & 3) == 0) ? (data.length >>> 2) : ((data.length >>> 2) + 1));
	        int[] result;
	        if (includeLength) {
	            result = new int[n + 1];
	            result[n] = data.length;
	        }
	        else {
	            result = new int[n];
	        }
	        int len = data.length;
	        for (int i = 0; i < len; ++i) {
	            result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
	        }
	        return result;
	    }
	    private static byte[] toByteArray(int[] data, boolean includeLength) {
	        int n = data.length << 2;

	        if (includeLength) {
	            // encryptBytes passes false here, so every word, the length word included, becomes
	            // output.
	            int m = data[data.length - 1];                                                              
	            if (m > n) {
	                return null;
	            } else {
	                n = m;
	            }
	        }
	        byte[] result = new byte[n];

	        for (int i = 0; i < n; ++i) {
	            result[i] = (byte)((data[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
	        }
	        return result;
	    }

}
