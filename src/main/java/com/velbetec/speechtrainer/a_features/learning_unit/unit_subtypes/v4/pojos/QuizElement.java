package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import org.simpleframework.xml.Root;

/**
 * A Quiz element of an activity task; only its id is used.
 */
@Root(name = "Quiz", strict = false)
public class QuizElement extends Element {

	private static final long serialVersionUID = -6713394462906581357L;
}
