package org.tankus.flowengine.pojos;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.List;
import java.util.Map;

/**
 * A flow definitions file (res/raw): the flows and the properties that "@@name" extra values
 * refer to.
 */
@Root(name = "FlowDefinitions")
public class FlowDefinitions {

    @ElementList(name = "flows", entry = "flow")
    private List<Flow> unitFlows;

    @ElementMap(name = "properties", entry = "property", key = "name", attribute = true, required = false)
    private Map<String, String> properties;

    public List<Flow> getUnitFlows() {
        return unitFlows;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
