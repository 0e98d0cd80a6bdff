/*
 * Pairs a quiz with a parsed subtitle unit under shared metadata and serves each through its own
 * provider interface, so callers can use it either as a unit source or as a quiz source.
 */
package com.velbetec.speechtrainer.unitmodel.content;

import com.velbetec.speechtrainer.unit.Quiz;
import com.velbetec.speechtrainer.unit.SubtitleParser;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

public class QuizUnit extends UnitHolder implements UnitHolder.UnitProvider, UnitHolder.QuizProvider {

    public final Quiz quiz;
    public final SubtitleParser unit;


    public QuizUnit(UnitMetadata meta, Quiz quiz, SubtitleParser unit) {
        super(meta);
        this.quiz = quiz;
        this.unit = unit;
    }

    @Override
    public SubtitleParser getUnit() {
        return unit;
    }

    @Override
    public Quiz getQuiz() {
        return quiz;
    }
}
