/*
 * Simple XML mapping of one unit. It has a required id attribute, an optional activity count, any
 * number of inline Branch children and an optional Quiz child.
 */
package com.velbetec.speechtrainer.reports.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "unit")
public class SyncUnit {

    /**
     * Branch elements appear directly under the unit element. This stays null when none are
     * present.
     */
    @ElementList(entry = "Branch", inline = true, required = false)
    private List<SyncBranch> branches;

    @Attribute(name = "id")
    private long id;

    /**
     * Optional, so it keeps the Java default of 0 when the attribute is absent from the XML.
     */
    @Attribute(name = "num_activities", required = false)
    private int numOfActivities;

    // will not appear in the report if null
    @Element(name = "Quiz", required = false)
    private SyncQuiz quiz;

    /**
     * Callers must handle a null result, which is what a unit read without any Branch elements
     * gives.
     */
    public List<SyncBranch> getBranches() {
        return branches;
    }

    public long getId() {
        return id;
    }

    public int getNumOfActivities() {
        return numOfActivities;
    }

    public SyncQuiz getQuiz() {
        return quiz;
    }

    public SyncUnit() {
    }

    public void setBranches(List<SyncBranch> branches) {
        this.branches = branches;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNumOfActivities(int numOfActivities) {
        this.numOfActivities = numOfActivities;
    }

    public void setQuiz(SyncQuiz quiz) {
        this.quiz = quiz;
    }
}
