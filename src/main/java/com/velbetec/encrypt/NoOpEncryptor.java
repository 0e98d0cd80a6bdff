/*
 * Treats files as unencrypted: each path maps to itself, every file counts as present, and decrypt
 * leaves the buffer unchanged.
 */
package com.velbetec.encrypt;

import java.io.File;

/**
 * Encryptor that doesn't do anything
 */
class NoOpEncryptor implements FileEncryptor {
    @Override
    public File getEncryptedFile(File unencrypted) {
        return unencrypted;
    }

    @Override
    public boolean hasEncryptedFile(File unencrypted) {
        return true;
    }

    @Override
    public void decrypt(byte[] buffer, int start, int last) {

    }
}
