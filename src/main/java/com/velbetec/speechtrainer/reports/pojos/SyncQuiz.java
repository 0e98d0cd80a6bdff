package com.velbetec.speechtrainer.reports.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A unit's best quiz result as the server keeps it.
 */
@Root(name = "Quiz")
public class SyncQuiz {

    @Attribute(name = "correct_answers")
    private int correctAnswers;

    @Attribute(name = "total_questions")
    private int totalQuestions;

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }
}
