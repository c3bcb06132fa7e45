/*
 * Lets callers tell an encrypted QR payload from plain text and open it: looksEncrypted is a cheap
 * shape check on the text alone, and decrypt does the actual work, reporting any failure as null
 * instead of throwing.
 */
package com.renmebex.verify.external.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the encrypted payload of a document's QR code. Payload: Base64 of a 16-byte IV followed by
 * the AES/CBC/PKCS5Padding ciphertext. Key: SHA-256 of Constants.AES_KEY's UTF-8 bytes.
 */
public class AesHelper {

    /**
     * True for Base64 text long enough to hold the IV and whole cipher blocks; a plain code or a
     * link has characters outside Base64.
     */
    public static boolean looksEncrypted(String data) {
        String s = data.trim();
        // Only characters of the Base64 alphabet with at most two trailing '=' pass, so text
        // holding spaces, hyphens, colons or '#' fails at once.
        if (!s.matches("[A-Za-z0-9+/]+={0,2}")) return false;
        // Decoded size from the text length minus padding: 44 characters ending in one '=' give 44
        // / 4 * 3 - 1 = 32 bytes, a 16-byte IV plus one cipher block.
        int bytes = s.length() / 4 * 3 - (s.endsWith("==") ? 2 : s.endsWith("=") ? 1 : 0);
        // The length must also be a multiple of 4, and 32 bytes is the smallest size holding the
        // IV and a block; 31 or 40 bytes fail.
        return s.length() % 4 == 0 && bytes >= 32 && bytes % 16 == 0;
    }

    /**
     * The payload's plain text, or null when it can't be opened.
     */
    public static String decrypt(String data) {
        try {
            byte[] all = Base64.decode(data.trim(), Base64.DEFAULT);
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest(Constants.AES_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(all, 0, 16)));
            // The first 16 bytes served as the IV, so the ciphertext starts at offset 16; a wrong
            // key, a partial block or bad padding makes doFinal throw, which becomes null below.
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
