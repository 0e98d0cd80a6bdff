package com.velbetec.speechtrainer;

import android.content.Context;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.unitmodel.UnitProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsDataAccess {

	/**
	 * Per-process guard; AppInitThread adds a persistent "zip_file_extracted" flag on top of it.
	 */
	private static boolean localUnitsCopied = false;
	
	public static void copyWelcomeVideos(final Context context){
		try {
			String[] files = context.getAssets().list("");
			// Plain string concatenation, so the recording folder must end with a separator. For
			// example, "/data/rec/" gives "/data/rec/welcome".
			File parent = new File(TrainerApplication.getAppConfig().getDataFolder() + "welcome");
			for(String fileName: files){
				// Only root-level assets with this prefix are copied. An IOException from list()
				// skips all of them.
				if(fileName.startsWith("welcome_video_")){
					
					File stored = new File(parent, fileName);
					if(!stored.exists()){
						Logger.info("SP_ST AssetsDataAccess","Assets file " + stored +  " does not exists");
						// Copied under a temporary name first so an interrupted copy is not taken as present.
						File partial = new File(parent, fileName + ".part");
						copyAsset(context, fileName, partial);
						if(!partial.renameTo(stored)){
							partial.delete();
						}
					}
					
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Overwrites destination and ensures its folder exists with a .nomedia file. Copies in 1 KB
	 * chunks until read() returns 0 or -1.
	 */
	public static void copyAsset(final Context context, String fileName, File destination) throws IOException{
		destination.getParentFile().mkdirs();
		createNoMediaFile(destination.getParentFile());
		final InputStream in = context.getAssets().open(fileName);
		OutputStream out = null;
		boolean copied = false;
		try {
			out = new FileOutputStream(destination);
			
			byte[] buffer = new byte[1024];
			int read = 0;
			
			while( (read = in.read(buffer)) > 0){
				out.write(buffer, 0, read);
			}
			out.flush();
			out.close();
			copied = true;
		} finally {
			if (!copied) {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
				destination.delete();
			}
			in.close();
		}
		Logger.debug("SP_ST AssetsDataAccess", "Done copying assets file " + destination);
	}
  
  
  /**
   * Unzip units from Assets. 
   * Runs only once per process, and returns true only when that run extracted every unit.
   */
  public static boolean copyLocalUnits(final Context context) {
      boolean succeeded = false;
      // The flag is set even when the copy fails, so extraction is attempted at most once per
      // process.
      if (!localUnitsCopied) {
          try {
              Logger.info("SP_ST AssetsDataAccess", "Copy local units from assets to card");
              final InputStream zipFileAsStream = context.getAssets().open("units/units2.zip");
              final String destination = UnitProvider.getUnitsDirectory();
              succeeded = unzipUnits(zipFileAsStream, destination);
          } catch (final Exception e) {
              Logger.error("SP_ST AssetsDataAccess", "Local units failure: could not open resource. Error: " + e.getMessage());
              e.printStackTrace();
          }
          localUnitsCopied = true;
      }
      return succeeded;
  }

  
  /**
   * A ".nomedia" file keeps the Android media scanner from indexing the folder's files.
   */
  public static void createNoMediaFile(final File dir) {
    File f = new File(dir, ".nomedia");
    if (!f.exists()) {
      try {
        f.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  

    private static void createNoMediaRecursive(final File dir) {
        Logger.error("SP_ST AssetsDataAccess", "createNoMediaRecursive, folder: " + dir.getName());
        createNoMediaFile(dir);
        // listFiles() returns null for an unreadable directory; that case is skipped.
        final File[] directories = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(final File file) {
                return file.isDirectory();
            }
        });

        if (directories != null && directories.length > 0) {
            for (final File d: directories) {
                createNoMediaRecursive(d);
            }
        }
    }
  
  /**
   * The result only reports whether the top-level entry was deleted; failures on children are
   * ignored.
   */
  public static boolean deleteRecursive(final String dir) {
    boolean result = false;
    Logger.debug("SP_ST AssetsDataAccess", "Deleting " + dir);
    File folder = new File(dir);
    if (folder.isDirectory()) {
      File[] files = folder.listFiles();
      for (File f : files) {
        deleteRecursive(f.getAbsolutePath());
      }
      result = folder.delete();
    } else {
      result = folder.delete();
    }
    return result;
  }

    /**
     * Gets content stream of units.zip file and unzip it to outFolder.
     * Then creates a ".nomedia" file in outFolder and all its subfolders.
     *
     * @param zipFile  stream of zip file
     * @param outFolderPath folder to unzip to
     */
    public static boolean unzipUnits(final InputStream zipFile, final String outFolderPath) {
        // The .nomedia files are created even when unzipping fails.
        final boolean succeeded = new Unzipper().unzip(zipFile, outFolderPath);
        createNoMediaRecursive(new File(outFolderPath));
        return succeeded;
    }

    /**
     * Unzips the zip file at zipFilePath to outFolder.
     * Then creates a ".nomedia" file in outFolder and all its subfolders.
     *
     * @param zipFilePath path to zip file
     * @param outFolderPath folder to unzip to
     */
    public static boolean unzipUnitsFromFile(final String zipFilePath, final String outFolderPath, final long diskFreeSpace) throws IOException {
       // Same as unzipUnits; the .nomedia files are written regardless of the unzip result.
       final boolean succeeded = new Unzipper().unzipFile(zipFilePath, outFolderPath, diskFreeSpace);
       createNoMediaRecursive(new File(outFolderPath));
       return succeeded;
   }

}
