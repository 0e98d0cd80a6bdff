/*
 * Maps a Question XML element through Simple XML into ids, an optional image and an inline list of
 * Answer elements, and can hand out the answers in random order.
 */
package com.velbetec.speechtrainer.unit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Root(name = "Question")
public class Question {

    /**
     * Optional int attributes stay 0 when absent.
     */
    @Attribute(name = "questionId", required = false)
    private int id;

    @Attribute(name = "aboutSentenceId", required = false)
    private int aboutSentenceId;

    @Attribute(name = "questionStringId", required = false)
    private int stringId;

    @Attribute(name = "image", required = false)
    private String image;

    @ElementList(inline = true, required = false)
    private List<Answer> answers;

    public List<Answer> getAnswers() {
        return answers;
    }

    public int getStringId() {
        return stringId;
    }

    public List<Answer> getShuffledAnswers() {
        // Shuffling a copy leaves the list returned by getAnswers in file order across calls.
        List<Answer> shuffled = new ArrayList<>();
        for (Answer answer : answers) {
            shuffled.add(answer);
        }

        Collections.shuffle(shuffled);
        return shuffled;
    }
}
