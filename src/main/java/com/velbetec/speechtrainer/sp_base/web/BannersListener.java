/*
 * Receives the outcome of one banner metadata request: done or failed.
 */
package com.velbetec.speechtrainer.sp_base.web;

public interface BannersListener {
    void onBannerRequestDone();
    void onBannerRequestFailed();
}
