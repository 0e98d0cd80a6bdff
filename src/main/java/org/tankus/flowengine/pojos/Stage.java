package org.tankus.flowengine.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage: the activity that shows it, the extras it starts with, the stage that follows it, and
 * the transitions (goto) that views of its activity start.
 */
public class Stage {

    @Attribute
    private String id;

    @Attribute(required = false)
    private String nextStageId;

    @Element(name = "activity")
    private StageActivity activity;

    @ElementList(name = "extras", entry = "extra", required = false)
    private List<Extra> extras;

    @ElementList(inline = true, entry = "goto", required = false)
    private List<GoToStage> gotoStages = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getNextStageId() {
        return nextStageId;
    }

    public StageActivity getActivity() {
        return activity;
    }

    public List<Extra> getExtras() {
        return extras;
    }

    public List<GoToStage> getGotoStages() {
        return gotoStages;
    }
}
