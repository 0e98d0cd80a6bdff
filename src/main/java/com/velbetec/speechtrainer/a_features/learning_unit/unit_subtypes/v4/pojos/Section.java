package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import org.simpleframework.xml.Root;

/**
 * A Section of a CompleteLetters element, found by its id.
 */
@Root(name = "Section", strict = false)
public class Section extends Element {

	private static final long serialVersionUID = 8052817723460928213L;
}
