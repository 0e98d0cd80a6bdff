/*
 * Hook for adding test devices to an ad request builder; it only logs and leaves the builder
 * unchanged.
 */
package app.flow;

import android.content.Context;

import app.log.tags.AppLogKt;

import com.google.android.gms.ads.AdRequest;

public class TestDevices {
  public static void addTestDevices(Context context, AdRequest.Builder builder){
    AppLogKt.debugTagged("TestDevicesForAdRequestBuilder","No need to add test devices");
  }
}
