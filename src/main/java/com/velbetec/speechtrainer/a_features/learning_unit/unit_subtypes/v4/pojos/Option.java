/*
 * Holds one option set whose text lists alternative answers separated by pipes; the values are
 * split on first access, and the first value is the correct option.
 */
package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.io.Serializable;

/**
 * A class that contains the data of an Option sub-element.
 * 
 */

@Root(name = "Option")
public class Option implements Serializable {

	/*
	*	class atr(s)
	* 
	*/
	private static final long serialVersionUID = -2092217569658676310L;
	/**
	 * The pipe is escaped because String.split takes a regular expression, where a bare pipe would
	 * split between every character.
	 */
	public static final String DELIMITER = "\\|";
	
	@Attribute(name = "id", required = true)
	private int mId;
	
	@Text
	private String mText;
	
	private String[] mValues = null;
	
	/**
	 * Stays null until getValues or initOptions has run; for the text "cat|hat" it becomes "cat".
	 */
	private String mCorrectOption = null;
	
	public String getCorrectOption() {
		return mCorrectOption;
	}

	public int getId() {
		return mId;
	}
	
	public String[] getValues(){
		
		if(mValues == null){
			initOptions();
		}
		
		return mValues;
	}
	
	public void initOptions(){
		
		mValues = mText.split(DELIMITER);
		
		if(mValues != null){
			mCorrectOption = mValues[0];
		}
	}
}
