/*
 * Maps a Tip XML element through Simple XML: its text content and a required unit attribute.
 */
package com.velbetec.speechtrainer.unit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Tip")
public class Tip {
    @Text
    private String text;

    @Attribute(name = "unit")
    private String unit;
}
