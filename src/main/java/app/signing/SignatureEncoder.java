package app.signing;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a data key with the receiver's RSA public key (given as Base64 of its X.509 form), so
 * only the receiver can read the data encrypted with that key. The result is Base64.
 */
class SignatureEncoder {
    private final String key;

    SignatureEncoder(String key) {
        this.key = key;
    }

    String encode(byte[] data) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot encrypt with this public key", e);
        }
    }
}
