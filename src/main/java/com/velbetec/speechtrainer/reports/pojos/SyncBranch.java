/*
 * Simple XML mapping for a "branch" element whose grade, id and practiced-sentence count are all
 * XML attributes, e.g. <branch grade="80.5" id="3" practiced_sentences="12"/>. These attributes
 * are declared without required=false, so each one must be present.
 */
package com.velbetec.speechtrainer.reports.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "branch")
public class SyncBranch {

    @Attribute(name = "grade")
    private double grade;

    @Attribute(name = "id")
    private long id;

    @Attribute(name = "practiced_sentences")
    private int practicedSentences;

    public double getGrade() {
        return grade;
    }

    public long getId() {
        return id;
    }

    public int getPracticedSentences() {
        return practicedSentences;
    }

    /**
     * A no-argument constructor lets the serializer create the object before it fills in the
     * attributes.
     */
    public SyncBranch() {
    }

    public void setGrade(double grade) {
        this.grade = grade;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPracticedSentences(int practiceSentences) {
        this.practicedSentences = practiceSentences;
    }
}
