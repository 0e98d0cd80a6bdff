/*
 * Metadata-only holder whose error callback ignores the exception and passes zero to the
 * synchronized setProgress.
 */
package com.velbetec.speechtrainer.unitmodel.content;

import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

public class ProgressUnit extends UnitHolder {
    public ProgressUnit(UnitMetadata metadata) {
        super(metadata);
    }

    public synchronized void setProgress(int progress) {
    }

    public void onError(Exception e) {
        setProgress(0);
    }
}
