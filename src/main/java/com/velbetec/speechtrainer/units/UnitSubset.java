/*
 * Dialog step that can narrow a unit's user options to a single entry chosen by an integer
 * selector. It returns all options when the selector is null or 8, or when the unit has only one
 * option. Otherwise it picks index 0 or 1 from one bit of the selector, based on the inherited
 * userIndex.
 */
package com.velbetec.speechtrainer.units;

import com.velbetec.speechtrainer.dialog.DialogStepManager;
import com.velbetec.speechtrainer.dialog.StepListener;
import com.velbetec.speechtrainer.audio.AudioInputWorker;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;

public class UnitSubset extends DialogStepManager {

    private Integer selector;

    UnitSubset (UnitHolder unitHolder, Integer selector, StepListener listener, AudioInputWorker audioInput,
                DialogNodeDeviceSide unitManager, String sessionDirectory, int level, int index) {
        super (unitHolder, listener, audioInput, unitManager, sessionDirectory, level, index);

        this.selector = selector;
    }

    @Override
    protected DialogNodeUserSide[] createSentences (DialogNodeDeviceSide unit) {

        // The null check must come first, because comparing with 8 unboxes the Integer.
        if (selector == null || selector == 8)
            return unit.userOptions;

        if (unit.userOptions.length > 1) {
            // Pick a single option by the selector bit for the current user step
            int order = (selector == 0) ? 0 : (selector - 1) >>> (userIndex - 1) & 1;
            return new DialogNodeUserSide[] { unit.userOptions[order] };
        }

        return unit.userOptions;
    }


}
