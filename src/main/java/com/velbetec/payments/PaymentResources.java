/*
 * Boolean resource IDs. sandbox_use_default supplies the fallback that
 * BillingServiceProvider.getUseSandboxPreferenceValue returns when the sandbox preference is not
 * set.
 */
package com.velbetec.payments;

/**
 * Boolean resource IDs.
 */
public final class PaymentResources {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_allow_stacked_button_bar = 0x7f050001;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050002;
    public static final int ga_autoActivityTracking = 0x7f050005;
    public static final int ga_debug = 0x7f050006;
    public static final int ga_reportUncaughtExceptions = 0x7f050007;
    public static final int sandbox_use_default = 0x7f050017;
    public static final int use_sandbox = 0x7f050023;
}
