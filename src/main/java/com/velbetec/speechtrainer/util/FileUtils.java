/*
 * Creates the given file if it is absent, printing and swallowing any IOException.
 */
package com.velbetec.speechtrainer.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static void createFile(File f) {
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
