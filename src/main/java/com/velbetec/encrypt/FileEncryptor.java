package com.velbetec.encrypt;

import java.io.File;

public interface FileEncryptor {
    /**
     * @param unencrypted Path to a file, with or without encryption extension
     * @return Path to expected encrypted file (or the same file if not encrypted at all)
     */
    File getEncryptedFile(File unencrypted);

    /**
     * @param unencrypted Path to a file, with or without encryption extension
     * @return True if the file exists encrypted (or if encryption is not used)
     */
    boolean hasEncryptedFile(File unencrypted);

    /**
     * Decrypt a buffer in place - the passed array is modified
     */
    void decrypt(byte[] buffer, int start, int last);

}
