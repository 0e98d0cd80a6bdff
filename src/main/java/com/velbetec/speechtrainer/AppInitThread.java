package com.velbetec.speechtrainer;

import android.content.Context;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.codecs.CodecFactory;

import java.io.IOException;

/**
 * This class responsible for initialization app stuff that takes time
 */
public class AppInitThread extends Thread {
  /**
   * Step values: 1 to 5 are in progress, 6 means every step finished, and -1 means failure or
   * cancellation.
   */
  private final InitCallback callback;
  private int step = 0;
  private volatile boolean running = true;

  public AppInitThread(final InitCallback callback) {
    super();
    this.callback = callback;
  }

  private void setStep(int step) {
    this.step = step;
  }

  /**
   * Checked only between steps; a step already running finishes first.
   */
  public void cancel() {
    running = false;
  }

  @Override
  public void run() {
    super.run();
    try {
      setStep(1);
      initUnits();
        if(!running)
            return;
        setStep(3);
        if(!running)
            return;
      setStep(4);
      CodecFactory.getCodec();
      if(!running)
          return;
      setStep(5);
      copyResources();
      if(!running)
          return;
      setStep(6);
    }  catch (final Exception e) {
        Logger.errorWithThrowable("SP_ST AppInit", "Failed to initialize!!! ", e);
        step = -1; // -1 marks a failed initialization
         // Called only on an exception; a cancellation returns without a callback.
         callback.onInitFailed();
        return;
    } finally {
      // Any early return by cancellation also ends with step set to -1.
      if (step != 6) { // if we  were unable to finish all steps - set -1
        step = -1;
      }
    }
  }


  private void initUnits() {

      getAppContext().getSharedPreferences("units", Context.MODE_PRIVATE);
      getAppContext().getResources().getInteger(ResourceIds.units_zip_version);

      // check to see if the app had already extracted the bundled units
      boolean isUnzipDone = TrainerApplication.getPreferenceStore().getBooleanForKeyOrDefault("zip_file_extracted", false);
      // A failed extraction leaves the flag unset, so the next start tries again.
      if (!isUnzipDone && AssetsDataAccess.copyLocalUnits(getAppContext())) {
          TrainerApplication.getPreferenceStore().putBooleanForKey("zip_file_extracted", true);
      }

      // Runs on every start, but only copies videos that are missing.
      AssetsDataAccess.copyWelcomeVideos(getAppContext());

  }

    /**
     * The callback is the application itself, so this is its application context.
     */
    private Context getAppContext() {
      return callback.getApplicationContext();
    }

    private void copyResources() {
    try {
      SoundEffects.getInstance().loadSounds(getAppContext());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static interface InitCallback {
    /**
     * This callback will be fired to inform that init procedure was failed.
     */
    void onInitFailed();

    Context getApplicationContext();
  }
}
