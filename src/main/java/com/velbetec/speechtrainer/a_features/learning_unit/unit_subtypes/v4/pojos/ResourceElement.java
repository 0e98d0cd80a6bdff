package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import org.simpleframework.xml.Root;

/**
 * A Resource element of an activity task; only its id is used.
 */
@Root(name = "Resource", strict = false)
public class ResourceElement extends Element {

	private static final long serialVersionUID = 4143317416525237468L;
}
