/*
 * Provides the data half of a hybrid encryption: generateKey makes a fresh 256-bit AES key and
 * encode encrypts a string under it. A caller first generates a key, encodes the data with it, and
 * sends the key separately, for example RSA-encrypted by SignatureEncoder.
 */
package app.signing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data with a fresh AES key: AES/CBC with a random IV, given as Base64 of the IV
 * followed by the cipher text.
 */
class ParamEncoder {
    /**
     * One shared generator supplies both the keys and the IVs.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    static byte[] generateKey() {
        // 32 bytes make an AES-256 key.
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return key;
    }

    static String encode(String data, byte[] key) {
        try {
            // The IV is 16 bytes, the AES block size, and is new on every call, so the same data
            // under the same key gives a different result each time.
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // The IV is placed in front of the cipher text so the receiver can split it off at
            // byte 16; for example, 5 bytes of data pad to one 16-byte block, giving 32 bytes and
            // 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures, such as a key of invalid length, become an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
