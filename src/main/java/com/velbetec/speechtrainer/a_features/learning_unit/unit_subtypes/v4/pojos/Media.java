/*
 * Describes one media file named by a Media XML node. Its kind is decided only by the suffix of
 * src, and its reference status by the optional reference flag.
 */
package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * A class that contains the data of a Media sub-element.
 * 
 */

@Root(name = "Media")
public class Media implements Serializable {

	/*
	*	class atr(s)
	* 
	*/
	private static final long serialVersionUID = -3554379472597253116L;

	@Attribute(name = "role", required = false)
	private String mRole;
	

	@Attribute(name = "reference", required = false)
	private Boolean mReference;
	

	@Attribute(name = "src", required = true)
	private String mSource;
	
	public String getRole() {
		return mRole;
	}

	public String getSource() {
		return mSource;
	}

	/**
	 * Returns true if the reference property was set, false otherwise. 
	 */
	public boolean hasReferenceProperty() {
		return mReference != null;
	}
	
	/**
	 * The suffix checks are case-sensitive, so a source ending in ".MP3" passes none of the type
	 * tests.
	 */
	public boolean isAudio() {
		return mSource.endsWith(".wav") || mSource.endsWith(".mp3");
	}
	
	public boolean isHtml() {
		return mSource.endsWith(".html") || mSource.endsWith(".htm");
	}
	
	public boolean isImage() {
		return mSource.endsWith(".jpg") || mSource.endsWith(".png");
	}
	
	/**
	 * An explicit reference="false" gives false here, while hasReferenceProperty still gives true.
	 */
	public boolean isReferenceMedia(){
		return mReference != null && mReference;
	}
	
	public boolean isVideo() {
		return mSource.endsWith(".mp4");
	}
}
