package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import org.simpleframework.xml.Attribute;

import java.io.Serializable;

/**
 * The base class of the element classes.
 * The element classes are: {@link ResourceElement}, {@link ListenElement},
 * {@link CompleteLetters}, {@link CompleteWords} and {@link QuizElement}
 */

public class Element implements Serializable {

	/*
	*	class atr(s)
	* 
	*/
	private static final long serialVersionUID = -2244099214505602534L;

	/**
	 * Optional; a missing id leaves 0, so id-less elements collide on key 0 in ActivityTask.
	 */
	@Attribute(name = "id", required = false)
	private int mId;
	

	public int getId() {

		return mId;
	}
}
