package com.velbetec.encrypt;

import java.io.File;

/**
 * Implementation of using a simple xor function to decrypt files, done in native code.
 */
class NativeXorEncryptor2 implements FileEncryptor {

    static {
        System.loadLibrary("decryptor_jni");
    }
    @Override
    public File getEncryptedFile(File unencrypted) {
        return unencrypted.getName().endsWith(".spe2") ? unencrypted :
            new File(unencrypted.getAbsoluteFile().toString() + ".spe2");
    }

    @Override
    public boolean hasEncryptedFile(File unencrypted) {
        return getEncryptedFile(unencrypted).exists();
    }

    @Override
    public void decrypt(byte[] buffer, int start, int last) {

        decryptBufferNative(buffer,start,last);
    }

    /**
     * Native implementation of an xor decryptor
     * @param data data to decrypt (data modified in place)
     * @param first first byte of data to decrypt
     * @param last last byte in buffer
     */

    private native void decryptBufferNative(byte[] data, int first, int last);
};
