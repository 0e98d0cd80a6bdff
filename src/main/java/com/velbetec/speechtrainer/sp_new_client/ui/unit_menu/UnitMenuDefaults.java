/*
 * Exposes one shared UnitFlowConfig built from a fixed request code.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

public final class UnitMenuDefaults {
    public static final UnitFlowConfig flowConfig = new UnitFlowConfig(-69518);
}
