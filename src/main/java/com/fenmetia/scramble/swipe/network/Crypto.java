/*
 * Seals and opens data with AES-GCM under a key made by hashing a key text with SHA-256, and also
 * computes hex digests. encryptBytesToString and decryptString form a pair over Base64 text.
 * decryptBytes works on raw IV-plus-cipher bytes with any key text, and decrypt falls back to its
 * own input when opening fails. Errors end as null rather than as exceptions.
 */
package com.fenmetia.scramble.swipe.network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the game's saved data: AES-GCM with a random 12-byte IV put in front of the
 * cipher text. The key is the SHA-256 of a key text; the game's own data uses GAME_KEY.
 */
public class Crypto {

    static final String GAME_KEY = "fenmetia.scramble.swipe/game-data/v1";

    private static final int IV_LENGTH = 12;
    /**
     * One shared generator gives every message a fresh random IV, as GCM needs IVs not to repeat
     * under one key.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Encrypts with the game key and gives the result as Base64 text, which decryptString reads.
     */
    public static String encryptBytesToString(byte[] plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits, and doFinal appends that 16-byte tag to the cipher
            // text.
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(GAME_KEY), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            // The layout is IV, then cipher text, then tag. For example, 5 plain bytes give 12 + 5
            // + 16 = 33 bytes, which is 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a text of encryptBytesToString; null when the text was not made with the game key.
     */
    public static String decryptString(String encrypted) {
        try {
            // Bad Base64 throws IllegalArgumentException, which is caught below and returned as
            // null.
            byte[] plain = decryptBytes(Base64.decode(encrypted, Base64.NO_WRAP), GAME_KEY);
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decrypts IV + cipher text with the given key text; null when the bytes were not sealed with
     * that key.
     */
    public static byte[] decryptBytes(byte[] data, String key) {
        // Data no longer than the IV holds no cipher text and is refused before any cipher work.
        // Data too short to hold a tag fails in doFinal and also gives null.
        if (data == null || key == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // GCM checks the tag, so a wrong key or any changed byte throws here and yields null
            // instead of wrong plain text.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens a text sealed with the game key. Any other text (such as a value hidden by another
     * scheme) is given back unchanged: it is not decoded here.
     */
    public static String decrypt(String text) {
        String plain = decryptString(text);
        return plain != null ? plain : text;
    }

    /**
     * Hex (lower case) digest of the UTF-8 text; "SHA" is SHA-1.
     */
    public static String digest(String text, String algorithm) {
        try {
            // An unknown algorithm name or a null text throws, and the catch turns that into null.
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // The mask makes each byte unsigned so it prints as exactly two digits; for
                // example, the byte -1 becomes 255 and prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKeySpec keyOf(String key) throws Exception {
        // SHA-256 gives 32 bytes, so the key is always AES-256 whatever the key text's length.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
