/*
 * Holds one quiz answer read from an Answer XML element by Simple XML, with an optional text id
 * and image name.
 */
package com.velbetec.speechtrainer.unit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Answer")
public class Answer {

    @Attribute(name = "answerTextId", required = false)
    private Integer textId;

    @Attribute(name = "image", required = false)
    private String image;

    public String getImage() {
        return image;
    }

    public Integer getTextId() {
        return textId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Answer)) return false;
        Answer other = (Answer) o;
        boolean result = true;
        // A null field on this side is skipped, so an answer with only an image equals any answer
        // with the same image, whatever its text id.
        if (getImage()!=null) result = result && getImage().equals(other.getImage());
        if (getTextId()!=null) result = result && getTextId().equals(other.getTextId());
        return result;
    }
}
