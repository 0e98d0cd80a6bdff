/*
 * Item for the fixed relative file Vocabulary.xml, which is read from the unit directory.
 */
package com.velbetec.speechtrainer.unit.builders;

public class VocabularyDataItem extends DataItem{

    public VocabularyDataItem() {
        super("Vocabulary.xml");
    }

}
