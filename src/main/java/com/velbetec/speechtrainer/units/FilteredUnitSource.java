/*
 * Speaking dialog flow manager whose dialog steps are UnitSubset instances carrying a category id,
 * which lets each step narrow the user options it offers.
 */
package com.velbetec.speechtrainer.units;

import com.velbetec.speechtrainer.dialog.DialogStepManager;
import com.velbetec.speechtrainer.dialog.SpeakingDialogFlowManager;
import com.velbetec.speechtrainer.dialog.StepListener;
import com.velbetec.speechtrainer.session.Session;

public class FilteredUnitSource extends SpeakingDialogFlowManager {

    private final Integer selector;

    public FilteredUnitSource (StepListener listener, long level, Integer categoryId) {
        super (listener, level);

        selector = categoryId;
    }

    @Override
    protected DialogStepManager createDialogStep (int index, int sentence) {
        // Builds the step from inherited state and the global Session, not from the index and
        // sentence arguments.
        return new UnitSubset (config, selector, listener, audioInput, Session.unitManager,
            Session.currentSession.getLiveDirectory (), sessionLength, stepCount);
    }

}
