/*
 * Maps a Word XML element through Simple XML: required id and text attributes, an optional
 * picture, optional TipWord and Description child texts, and inline lists of questions, referred
 * sentences and tips.
 */
package com.velbetec.speechtrainer.unit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "Word")
public class Word {

    /**
     * id and text are required, so a Word element lacking either fails deserialization.
     */
    @Attribute(name = "id")
    private int id;

    @Attribute(name = "text")
    private String text;

    @Element(name = "TipWord", required = false)
    private String tipWord;

    @Element(name = "Description", required = false)
    private String description;

    @Attribute(name = "picture", required = false)
    private String picture;

    @ElementList(inline = true, required = false)
    private List<Question> questions;

    @ElementList(inline = true, required = false)
    List<ReferredSentence> referredSentence;

    @ElementList(inline = true, required = false)
    private List<Tip> tips;

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public List<ReferredSentence> getReferredSentences() {
        // Callers get a new empty list instead of null when no referred sentences were read; it is
        // not stored, so adding to it does not change this word.
        return referredSentence == null ? new ArrayList<>() : referredSentence;
    }

    public String getText() {
        return text;
    }
}
