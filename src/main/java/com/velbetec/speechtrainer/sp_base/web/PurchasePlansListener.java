/*
 * Receives the outcome of one purchase plan request: success or failure.
 */
package com.velbetec.speechtrainer.sp_base.web;

public interface PurchasePlansListener {
    void onSuccess();
    void onFailure();
}
