package org.tankus.flowengine.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

import java.util.List;

/**
 * A flow: its stages, the stage it starts at (the first one unless initialStage names another),
 * and the view that starts it (initializerId, a view id name).
 */
public class Flow {

    @Attribute
    private String id;

    @Attribute(required = false)
    private String initializerId;

    @Attribute(required = false)
    private String initialStage;

    @ElementList(inline = true, entry = "stage")
    private List<Stage> stages;

    public String getId() {
        return id;
    }

    public String getInitializerId() {
        return initializerId;
    }

    public List<Stage> getStages() {
        return stages;
    }

    /** Null when no stage has this id. */
    public Stage getStage(String stageId) {
        for (Stage stage : stages) {
            if (stage.getId().equals(stageId)) {
                return stage;
            }
        }
        return null;
    }

    public Stage getInitialStage() {
        return initialStage == null ? stages.get(0) : getStage(initialStage);
    }
}
