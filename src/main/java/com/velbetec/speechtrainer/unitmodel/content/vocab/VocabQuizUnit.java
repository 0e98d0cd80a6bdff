/*
 * Extends the grouped unit, a subtitle unit plus media parts, with a quiz and a vocabulary. It
 * also offers a factory that returns the builder that assembles such a unit from loaded steps.
 */
package com.velbetec.speechtrainer.unitmodel.content.vocab;

import com.velbetec.speechtrainer.unit.Quiz;
import com.velbetec.speechtrainer.unit.SubtitleParser;
import com.velbetec.speechtrainer.unit.UnitParts;
import com.velbetec.speechtrainer.unit.Vocabulary;
import com.velbetec.speechtrainer.unit.builders.UnitBuilder;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.content.GroupedUnit;
import com.velbetec.speechtrainer.unitmodel.content.vocab.builder.VocabQuizBuilder;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

public class VocabQuizUnit extends GroupedUnit implements UnitHolder.QuizProvider {

    /**
     * Private, unlike the vocabulary, so outside code reaches the quiz only through getQuiz.
     */
    private final Quiz quiz;
    public final Vocabulary vocabulary;

    public VocabQuizUnit(UnitMetadata metadata, SubtitleParser unit, UnitParts parts,
                         Quiz quiz, Vocabulary vocabulary) {
        super(metadata, unit, parts);
        this.quiz = quiz;
        this.vocabulary = vocabulary;
    }

    @Override
    public Quiz getQuiz() {
        return quiz;
    }

    /**
     * Returns a new VocabQuizBuilder typed as UnitBuilder; creating it already requests the unit's
     * strings.
     */
    public static UnitBuilder createBuilder(UnitMetadata metadata) {
        return new VocabQuizBuilder(metadata);
    }
}
