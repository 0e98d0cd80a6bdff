/*
 * Maps a Quiz XML element through Simple XML to the list of its inline Question elements, which
 * may stay null when none appear.
 */
package com.velbetec.speechtrainer.unit;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "Quiz")
public class Quiz {

    @ElementList(inline = true, required = false)
    private List<Question> questions;

    public List<Question> getQuestions() {
        return questions;
    }
}
