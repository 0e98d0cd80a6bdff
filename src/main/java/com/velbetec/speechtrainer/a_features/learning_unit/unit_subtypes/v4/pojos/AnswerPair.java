/*
 * Holds a correct answer and a user answer of the same type, and decides once, at construction,
 * whether they match.
 */
package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

public class AnswerPair<T> {

    private T mCorrectAnswer;
    private T mUserAnswer;
    private boolean mCorrect;

    public AnswerPair(T correct, T user) {
        mCorrectAnswer = correct;
        mUserAnswer = user;
        // The pair is correct only when both values are non-null and equal by equals, so two nulls
        // count as wrong.
        mCorrect = mCorrectAnswer != null && mUserAnswer != null && mCorrectAnswer.equals(user);
    }

    public T getCorrectAnswer() {
        return mCorrectAnswer;
    }

    public T getUserAnswer() {
        return mUserAnswer;
    }

    public boolean isCorrect() {
        return mCorrect;
    }

}
