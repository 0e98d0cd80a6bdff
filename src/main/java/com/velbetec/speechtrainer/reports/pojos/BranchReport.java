/*
 * Gson-mapped report of kind "branch" describing one practiced branch of a unit: its grade, id,
 * speech-session id, practiced-sentence count and an ordered list of per-node grades. The node
 * list is filled through addBranchNode, while every other value is set by plain setters before the
 * report is serialized.
 */
package com.velbetec.speechtrainer.reports.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BranchReport extends Report {
    @SerializedName("asr_session_id")
    private String asrSessionId;

    @SerializedName("branch_grade")
    private double branchGrade;

    @SerializedName("branch_id")
    private int branchId;

    /**
     * Created empty here, so addBranchNode can append without a null check and a report with no
     * nodes still has a list.
     */
    @SerializedName("client_session_branch")
    private List<NodeGrade> clientSessionBranch =
            new ArrayList<NodeGrade>();

    @SerializedName("practiced_sentences")
    public int practicedSentences;

    @SerializedName("unit_id")
    private long unitId;

    /**
     * Represents a node id and its grade
     */
    protected class NodeGrade {
        @SerializedName("grade")
        private int grade;

        @SerializedName("node_id")
        private int nodeId;

        public NodeGrade(int grade, int nodeId) {
            this.grade = grade;
            this.nodeId = nodeId;
        }

        public int getGrade() {
            return grade;
        }

        public int getNodeId() {
            return nodeId;
        }
    }

    /**
     * Adds the given node info to the report.
     * @param grade the node's points
     * @param nodeId the id of the node
     * @return the modified report
     */
    public BranchReport addBranchNode (int grade, int nodeId) {
        // Appends in call order and returns this so calls can chain; for example, addBranchNode(3,
        // 10).addBranchNode(5, 11) leaves two entries, node 10 first.
        clientSessionBranch.add(new NodeGrade(grade, nodeId));
        return this;
    }

    public String getAsrSessionId() {
        return asrSessionId;
    }

    public double getBranchGrade() {
        return branchGrade;
    }

    public int getBranchId() {
        return branchId;
    }

    public List<NodeGrade> getClientSessionBranch() {
        // Returns the report's own list, not a copy, so changes made through it show up in the
        // report.
        return clientSessionBranch;
    }

    public int getPracticedSentences() {
        return practicedSentences;
    }

    public long getUnitId() {
        return unitId;
    }

    public BranchReport() {
        super("branch");
    }

    public void setAsrSessionId(String asrSessionId) {
        this.asrSessionId = asrSessionId;
    }

    public void setBranchGrade(double branchGrade) {
        this.branchGrade = branchGrade;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public void setPracticedSentences(int practicedSentences) {
        this.practicedSentences = practicedSentences;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }
}
