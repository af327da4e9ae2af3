/*
 * Decrypts data with Triple DES in ECB mode without padding, using a key built from three
 * KEY_TABLE entries chosen by index. decrypt concatenates the entries, hexToBytes turns the hex
 * into key bytes, and the JCE Cipher does the decryption. bytesToHex is the reverse text
 * conversion. Every failure in decrypt prints a stack trace and yields null.
 */
package com.bixolon.android.library;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

class TripleDes
{
	/**
	 * Each entry is 16 hex digits, so three together decode to the 24 bytes DESedeKeySpec needs;
	 * indices outside 0 to 9 throw ArrayIndexOutOfBoundsException.
	 */
	static final String[] KEY_TABLE = {
		"0000000000000000",
		"0000000000000000",
		"0000000000000000",
		"0000000000000000",
		"0000000000000000",
		"0000000000000000",
		"0000000000000000",
		"0000000000000000",
		"0000000000000000",
		"0000000000000000",
	};

    static byte[] hexToBytes(String aHex){

        byte[] aBytes;
        // Odd-length input gives an empty array rather than a partial result.
        if (aHex.length() % 2 != 0) aBytes = new byte[0];

        else {

        	aBytes = new byte[aHex.length() / 2];
        	for (int i = 0; i < aHex.length() / 2; ++i) {

        		// Each pair of digits forms one byte, with the first digit as the high nibble:
        		// "1F" gives 0x1F.
        		aBytes[i] = (byte)((Character.digit(aHex.charAt(i * 2), 16) << 4) + Character.digit(aHex.charAt(i * 2 + 1), 16));
        	}
        }

        return(aBytes);
    }


	/*change byte array to readable hexadecimal string*/
	static String bytesToHex(byte[] in) 
	{
		// 16進数を示す文字列を保存するためのStringBufferを生成
		StringBuffer out = new StringBuffer();
		// バイト列の各要素を16進数に変換
		for (int i = 0; i < in.length; i++) {
		    // Masking gives 0 to 255 so negative bytes print as two digits; {0x0A, 0xFF} becomes
		    // "0AFF" after padding and the final upper-casing.
		    int b = in[i] & 0xFF;
		    // 1バイト（1byte）ずつ、符号なしの16進数に変換
		    String s = Integer.toHexString(b);
		    if (b < 16) {
		        // [ 値が16未満の場合は、16進数を示す文字列は1桁となる ]
		        // 16進数を示す文字列に上位ビットの0を補う
		        s= "0" + s.toUpperCase();
		    }
		    // 1バイト（1byte）ずつ16進数に変換させた文字列をStringBufferに登録
		    out.append(s);
		    if (i < in.length - 1) {
		        out.append("");
		    }
		}
		
		return out.toString().toUpperCase();
	}


	private static String generateKey(int printId, int dirId, int cmdId) {

		return KEY_TABLE[printId] + KEY_TABLE[dirId] + KEY_TABLE[cmdId];
	}	

	static byte[] decrypt(byte[] src, int printId, int dirId, int cmdId) {
		
		Cipher c;
		try {
			// ECB decrypts each 8-byte block on its own with the same key.
			c = Cipher.getInstance("DESEDE/ECB/NoPadding");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();

			return null;
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();

			return null;
		}
		byte[] ky = hexToBytes(generateKey(printId, dirId, cmdId));
		DESedeKeySpec dks;
		try {
			dks = new DESedeKeySpec(ky);
		} catch (InvalidKeyException e1 ) {
			e1.printStackTrace();

			return null;
		}
		SecretKey key;
		try {
			key = SecretKeyFactory.getInstance("DESede").generateSecret(dks);
		} catch (InvalidKeySpecException e1) {
			e1.printStackTrace();

			return null;
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();

			return null;
		}
		
		try {
			c.init(Cipher.DECRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();

			return null;
		}
		
		byte[] dst = null;
		try {
			// With NoPadding the length of src must be a multiple of 8 bytes; otherwise doFinal
			// throws IllegalBlockSizeException and null is returned.
			dst = c.doFinal(src);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();

			dst = null;
		} catch (BadPaddingException e) {
			e.printStackTrace();

			dst = null;
		}
		
		return dst;
	}
	
}
