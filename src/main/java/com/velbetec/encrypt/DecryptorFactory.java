package com.velbetec.encrypt;

import java.io.File;

/**
 * Picks the decryptor for a media file by the encrypted copy that lies beside it: ".spe1" (xor),
 * ".spe2" (native xor), else the plain file as it is.
 */
public final class DecryptorFactory {

    private DecryptorFactory() {
    }

    public static FileEncryptor decryptorFor(File file) {
        FileEncryptor xor = new XorEncryptor();
        if (xor.hasEncryptedFile(file)) {
            return xor;
        }
        // The native decryptor loads its library when created, so it is made only for a .spe2 file.
        if (file.getName().endsWith(".spe2") || new File(file.getAbsolutePath() + ".spe2").exists()) {
            return new NativeXorEncryptor2();
        }
        return new NoOpEncryptor();
    }
}
