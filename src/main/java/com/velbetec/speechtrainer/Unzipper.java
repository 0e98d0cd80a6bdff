/*
 * Extracts ZIP archives, from a stream or from a file path, into a destination directory, creating
 * it first if it is absent. Both methods walk the entries in order and join the directory and
 * entry name into an output path. They then collapse doubled separators and check through
 * resolveEntry that the canonical path stays inside the directory before making folders or copying
 * bytes with writeEntry. On failure, unzip returns false, while unzipFile lets I/O errors
 * propagate and returns false only for a missing archive.
 */
package com.velbetec.speechtrainer;

import app.telemetry.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {

  private static File resolveEntry(String destDirectory, String filePath) throws IOException {
    String base = new File(destDirectory + File.separator).getCanonicalPath();
    // The trailing separator stops a sibling such as /data/outside from passing as inside
    // /data/out.
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    File target = new File(filePath);
    String targetPath = target.getCanonicalPath();
    // An entry that resolves to the directory itself is accepted; one like ../x, whose canonical
    // path leaves the directory, is rejected.
    if (!targetPath.equals(base) && !targetPath.startsWith(prefix)) {
      throw new IOException("Zip entry is outside of the target directory: " + filePath);
    }
    return target;
  }

  /**
   * Copies the current entry until read returns -1 at its end. Failures are logged and rethrown,
   * so the unzip fails with them.
   */
  private void writeEntry(ZipInputStream zipIn, String filePath) throws IOException {
    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {
      byte[] bytesIn = new byte[4096];
      int read;
      while ((read = zipIn.read(bytesIn)) != -1) {
        bos.write(bytesIn, 0, read);
      }
    }
    catch (IOException e) {
      Logger.errorWithThrowable("SP_ST UnzipUtility",e.getMessage(),e);
      throw e;
    }
  }

  public boolean unzip(InputStream inputStream, String destDirectory) {
    File destDir = new File(destDirectory);
    if (!destDir.exists()) {
      destDir.mkdirs();
    }
    try (ZipInputStream zipIn = new ZipInputStream(inputStream)) {
      ZipEntry entry;
      while ((entry = zipIn.getNextEntry()) != null) {
        // For destDirectory "/out/" and entry "a/b.txt" the join gives "/out//a/b.txt", which the
        // replacement below turns into "/out/a/b.txt".
        String filePath = destDirectory + File.separator + entry.getName();
        // collapse doubled separators
        if (filePath.contains("\\\\")) {
          filePath = filePath.replace("\\\\", "\\");
        }
        if (filePath.contains("//")) {
          filePath = filePath.replace("//", "/");
        }
        // Checked before anything is created for this entry, so an escaping entry stops extraction
        // with nothing written for it; earlier entries stay on disk.
        File target = resolveEntry(destDirectory, filePath);
        if (!entry.isDirectory()) {
          File file = target;
          // Parents are created here because an archive need not list a directory entry before its
          // files, or at all.
          if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
          }
          writeEntry(zipIn,filePath);
        } else {
          File dir = target;
          dir.mkdir();
        }
        zipIn.closeEntry();
      }
      return true;
    } catch (Exception e){
      Logger.debug("UnzipUtility","File was not ready when unzipping.");
      return false;
    }

  }

  public boolean unzipFile(String filePath, String destDirectory, long downloadId) throws IOException {
    File destDir = new File(destDirectory);
    if (!destDir.exists()) {
      destDir.mkdirs();
    }
    File file = new File(filePath);

    // A missing archive returns false without opening anything; errors while reading an existing
    // one propagate as IOException.
    if(file.exists()) {
      try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(file))) {
      ZipEntry entry;
      while ((entry = zipIn.getNextEntry()) != null) {
        String filePathOut = destDirectory + File.separator + entry.getName();
        // collapse doubled separators
        if (filePathOut.contains("\\\\")) {
          filePathOut = filePathOut.replace("\\\\", "\\");
        }
        if (filePathOut.contains("//")) {
          filePathOut = filePathOut.replace("//", "/");
        }
        File target = resolveEntry(destDirectory, filePathOut);
        if (!entry.isDirectory()) {
          File upzippedFile = target;
          if (!upzippedFile.getParentFile().exists()) {
            upzippedFile.getParentFile().mkdirs();
          }
          writeEntry(zipIn, filePathOut);
        } else {
          File dir = target;
          dir.mkdir();
        }
        zipIn.closeEntry();
      }
      }
      return true;
    } else {
      Logger.debug("UnzipUtility","File -\n%s\nWas not ready when unzipping.",file.getAbsolutePath());
      return false;
    }


  }
}
