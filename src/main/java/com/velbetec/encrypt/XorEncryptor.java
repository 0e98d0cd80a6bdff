/*
 * XOR-based encryptor whose files carry a ".spe1" suffix: getEncryptedFile appends it unless
 * already present, and hasEncryptedFile checks that path on disk.
 */
package com.velbetec.encrypt;

import java.io.File;

/**
 * Implementation of using a simple xor function to decrypt files.
 */
class XorEncryptor implements FileEncryptor {
    @Override
    public File getEncryptedFile(File unencrypted) {
        return unencrypted.getName().endsWith(".spe1") ? unencrypted :
            new File(unencrypted.getAbsoluteFile().toString() + ".spe1");
    }

    @Override
    public boolean hasEncryptedFile(File unencrypted) {
        return getEncryptedFile(unencrypted).exists();
    }

    @Override
    public void decrypt(byte[] buffer, int start, int last) {
        // Start is inclusive and last exclusive; when start >= last nothing changes. Applying it
        // twice restores the bytes.
        for (int i = start; i < last; ++i) {
            buffer[i] = (byte) (buffer[i] ^ 0xA3);
        }
    }
};
