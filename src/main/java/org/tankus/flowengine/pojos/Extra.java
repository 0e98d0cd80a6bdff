package org.tankus.flowengine.pojos;

import org.simpleframework.xml.Attribute;

import app.flow.type.ExtraType;

/**
 * An intent extra a stage or transition puts; a value "@@name" stands for the property name.
 * Without a type the value is put as a string.
 */
public class Extra {

    @Attribute
    private String key;

    @Attribute
    private String value;

    @Attribute(required = false)
    private ExtraType type;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public ExtraType getType() {
        return type;
    }
}
