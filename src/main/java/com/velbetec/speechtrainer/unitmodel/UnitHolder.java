/*
 * Abstract base that holds a unit's metadata. It also defines two single-method interfaces, one
 * supplying a SubtitleParser and one supplying a Quiz.
 */
package com.velbetec.speechtrainer.unitmodel;

import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.unit.Quiz;
import com.velbetec.speechtrainer.unit.SubtitleParser;

public abstract class UnitHolder {
    /**
     * Set once in the constructor; the value is stored as given, with no null check.
     */
    public final UnitMetadata metadata;
    
    public UnitHolder(UnitMetadata unitMetadata) {
        this.metadata = unitMetadata;
    }

    public static interface UnitProvider {
        SubtitleParser getUnit();
    }

    public static interface QuizProvider {
        Quiz getQuiz();
    }
}
