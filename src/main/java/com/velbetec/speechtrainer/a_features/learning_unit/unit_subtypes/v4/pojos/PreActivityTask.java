package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A class that contains the minimal data of an activity task that's required for creating
 * the locked tasks
 *
 */

@Root(name = "Task")
public class PreActivityTask{
	

	/*
	*	class atr(s)
	* 
	*/
	@Attribute(name = "id", required = true)
	private int mId;
	
	@Attribute(name = "title", required = true)
	private String mTitle;
	
	/**
	 * Unlike ActivityTask, icon and the Location element are both required for parsing.
	 */
	@Attribute(name = "icon", required = true)
	private String mIconPath;
	
	@Attribute(name = "lockedBy", required = false)
	private Integer mLockedBy;
	
	/*
	* container elements atr(s)
	* 
	*/
	@Element(name = "Location", required = true)
	private String mXmlDefinitionLocation;
	
	public PreActivityTask() {
	}
	
	public String getIconPath(){
		return mIconPath;
	}
	
	public int getId() {
		return mId;
	}
	
	public int getLockedByTaskId() {
		// Unboxing throws NullPointerException when lockedBy is absent, so check hasLocker first.
		return mLockedBy;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public String getXmlDefinitionLocation(){
		return mXmlDefinitionLocation;
	}
	
	public boolean hasLocker(){
		return mLockedBy != null;
	}
}
