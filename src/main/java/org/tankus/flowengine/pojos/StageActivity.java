package org.tankus.flowengine.pojos;

import org.simpleframework.xml.Attribute;

/**
 * The activity class that a stage starts.
 */
public class StageActivity {

    @Attribute
    private String className;

    public String getClassName() {
        return className;
    }
}
