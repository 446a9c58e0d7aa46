/*
 * encrypt puts a fresh random 12-byte IV in front of the GCM output (cipher text plus a 16-byte
 * tag) and Base64-encodes the result, and decrypt splits the decoded bytes at byte 12. The key is
 * the SHA-256 of a system property read once at class load, so a value can be decrypted only while
 * the same setting is in force. The key is derived again on every call.
 */
package com.hp.sdn.app.sentinel.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts secrets for storage as text: AES-GCM under a key derived from the setting
 * sentinel.crypto.secret, a random IV per value, Base64 of IV and cipher text.
 */
public final class SentinelCrypto {
    private static final String SECRET = System.getProperty("sentinel.crypto.secret", "sentinel-snmp-keys");
    /**
     * 12 bytes is the IV length GCMParameterSpec is given; decrypt depends on this same length to
     * find where the cipher text starts.
     */
    private static final int IV_LEN = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SentinelCrypto() {}

    public static String encrypt(String text) throws GeneralSecurityException {
        final byte[] iv = new byte[IV_LEN];
        RANDOM.nextBytes(iv);
        final byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        // IV first, then cipher text and tag: a 5-byte text gives 12+5+16 = 33 bytes, which is 44
        // Base64 characters.
        final byte[] out = Arrays.copyOf(iv, IV_LEN + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LEN, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String text) throws GeneralSecurityException {
        final byte[] in = Base64.getDecoder().decode(text);
        // GCM checks the tag, so altered text or a different secret throws AEADBadTagException,
        // which is a GeneralSecurityException.
        final byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, IV_LEN)).doFinal(in, IV_LEN, in.length - IV_LEN);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        // The 32-byte SHA-256 digest makes this AES-256.
        final byte[] key = MessageDigest.getInstance("SHA-256").digest(SECRET.getBytes(StandardCharsets.UTF_8));
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
