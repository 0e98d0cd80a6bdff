/*
 * Gson-mapped report of kind "quiz" holding, for one unit, how many questions were answered and
 * how many of those were correct.
 */
package com.velbetec.speechtrainer.reports.pojos;

import com.google.gson.annotations.SerializedName;

public class QuizReport extends Report {

    @SerializedName("correct_answers")
    private int correctAnswers;

    /**
     * The JSON key is "questions_answered" even though the field and its accessors use the
     * singular name.
     */
    @SerializedName("questions_answered")
    private int questionAnswered;

    @SerializedName("unit_id")
    private long unitId;

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public int getQuestionAnswered() {
        return questionAnswered;
    }

    public long getUnitId() {
        return unitId;
    }

    public QuizReport() {
        super("quiz");
    }

    public void setCorrectAnswers(int correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public void setQuestionAnswered(int questionAnswered) {
        this.questionAnswered = questionAnswered;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }
}
