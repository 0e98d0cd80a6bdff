package com.velbetec.speechtrainer.unit.builders;

/**
 * The unit's quiz, read from Quiz.xml in the unit directory.
 */
public class QuizStep extends DataItem {

    public QuizStep() {
        super("Quiz.xml");
    }
}
