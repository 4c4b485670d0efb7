/*
 * Stand-in for the app's server (stubserver): the protocol primitives the app's RESTHttp and SafeCode
 * use, mirrored in plain Java (MD5, the DES key derived from CLIENT-UUID, DES/CBC/PKCS5Padding with
 * Base64 text, the signatures and the ticks format).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class Wire {

    /** SafeCode.Encode/Decode use this literal key */
    static final String SAFECODE_KEY = "12345678";

    private Wire() {
    }

    /** MD5 over the UTF-8 bytes, 32 lowercase hex chars */
    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SafeCode.GetKey: the DES key of a request or response GUID */
    static String key(String guid) {
        return md5(guid).substring(0, 8);
    }

    static String desEncode(String key, byte[] plain) throws Exception {
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, key, plain));
    }

    static byte[] desDecode(String key, String base64) throws Exception {
        return des(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(base64.trim()));
    }

    private static byte[] des(int mode, String key, byte[] data) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
        return cipher.doFinal(data);
    }

    /** SafeCode.Encode */
    static String encode(String s) {
        try {
            return desEncode(SAFECODE_KEY, s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SafeCode.Decode; null when the text is not a SafeCode text */
    static String decode(String s) {
        try {
            return new String(desDecode(SAFECODE_KEY, s), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** RESTHttp.getSign: UPPER(md5(UPPER(v1 + v2 + ... + secret))) */
    static String sign(List<String> values, String secret) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            sb.append(v);
        }
        sb.append(secret);
        return md5(sb.toString().toUpperCase()).toUpperCase();
    }

    static String guid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** yyyyMMddHHmmssSSS in the default time zone (ServerTimeUtil.getTime) */
    static String ticks(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(millis));
    }

    /** -1 when the text is not in the ticks format */
    static long parseTicks(String ticks) {
        if (ticks == null || !ticks.matches("\\d{17}")) {
            return -1;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            f.setLenient(false);
            return f.parse(ticks).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
