/*
 * Offers three separate helpers: MD5 hex digests, DES that returns and accepts Base64 text, and a
 * reversible XOR-plus-hex encoding. desEncode and desDecode both go through one private routine
 * that derives the key and the IV from the same string. Text therefore decrypts only under the
 * identical key string. easyDecode undoes easyEncode for the same key, and both pass null straight
 * through.
 */
package com.mivanix.eputils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加密工具：MD5、DES（与服务端约定：DES/CBC/PKCS5Padding，密钥和IV都取 key 的 UTF-8 前8字节，密文为不换行的 Base64）、
 * 本地存储用的简单可逆编码
 */
public class SecurityUtil {

    private static final String DES = "DES/CBC/PKCS5Padding";

    /**
     * MD5，32位小写十六进制
     */
    public static String md5(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            // Each byte becomes two lowercase hex digits, high nibble first. Masking after the
            // shift drops the sign bits of negative bytes, so 0xA3 (-93) gives "a3", and a 16-byte
            // digest always yields 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * DES 加密，返回 Base64 文本
     */
    public static String desEncode(String key, byte[] plain) throws GeneralSecurityException, UnsupportedEncodingException {
        return Base64.encodeToString(des(Cipher.ENCRYPT_MODE, key, plain), Base64.NO_WRAP);
    }

    /**
     * DES 解密 Base64 文本，返回明文字节
     */
    public static byte[] desDecode(String key, String base64) throws GeneralSecurityException, UnsupportedEncodingException {
        return des(Cipher.DECRYPT_MODE, key, Base64.decode(base64, Base64.NO_WRAP));
    }

    private static byte[] des(int mode, String key, byte[] data) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] keyBytes = key.getBytes("UTF-8");
        // DESKeySpec reads only the first 8 key bytes, and the IV uses the same bytes 0 to 7. A
        // key shorter than 8 UTF-8 bytes throws, and bytes after the eighth have no effect.
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(mode, secretKey, new IvParameterSpec(keyBytes, 0, 8));
        return cipher.doFinal(data);
    }

    /**
     * 简单可逆编码：UTF-8 字节逐个与 key 异或后转十六进制；null 返回 null
     */
    public static String easyEncode(String value, int key) {
        if (value == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // XOR, then mask to 0 to 255, so every byte maps to exactly two hex digits and only
            // the low 8 bits of key matter; for example 'A' (0x41) with key 0x21 gives 0x60,
            // written "60".
            int v = (b ^ key) & 0xFF;
            sb.append(Character.forDigit(v >> 4, 16)).append(Character.forDigit(v & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * easyEncode 的逆运算；null 返回 null
     */
    public static String easyDecode(String value, int key) {
        if (value == null) {
            return null;
        }
        // Reads two characters at a time, so an odd trailing character is ignored, and a pair that
        // Integer.parseInt cannot read in base 16 throws NumberFormatException.
        byte[] bytes = new byte[value.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16) ^ key);
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
