/*
 * Maps a Vocabulary XML element through Simple XML to the inline list of its Word elements, which
 * may stay null when none appear.
 */
package com.velbetec.speechtrainer.unit;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "Vocabulary")
public class Vocabulary {

    @ElementList(inline = true, required = false)
    private List<Word> words;

    public List<Word> getWords() {
        return words;
    }
}
