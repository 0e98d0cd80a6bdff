/*
 * Holds one Task read from XML by Simple XML: its id, title, icon and five inline lists of child
 * elements of different kinds. After parsing, normalizeActivityTask has to be called to merge
 * every list into a single map keyed by element id. getElement reads only that map, so it returns
 * null for every id until normalization has run.
 */
package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that contains the data of an activity task.
 *
 */

@Root(name = "Task")
public class ActivityTask{
	

	/*
	*	class atr(s)
	* 
	*/
	@Attribute(name = "id", required = true)
	private int mId;
	
	@Attribute(name = "title", required = true)
	private String mTitle;
	
	/**
	 * Since no required flag is given, Simple XML treats icon as mandatory, just like id and
	 * title.
	 */
	@Attribute(name = "icon")
	private String mIconPath;
	
	/*
	* container elements atr(s)
	* 
	*/
	@ElementList(name = "Resource", entry = "Resource", inline = true,  required = false)
	private List<ResourceElement> mResourceElements;
	
	/**
	 * Each list is inline, so its entries sit directly under Task with no wrapper element; when a
	 * kind is absent its list stays null, which normalizeActivityTask checks for.
	 */
	@ElementList(name = "Listen", entry = "Listen", inline = true,  required = false)
	private List<ListenElement> mListenElements;
	
	@ElementList(name = "Quiz", entry = "Quiz", inline = true,  required = false)
	private List<QuizElement> mQuizElements;

	@ElementList(name = "CompleteLetters", entry = "CompleteLetters", inline = true,  required = false)
	private List<CompleteLetters> mCompleteLetters;
	
	@ElementList(name = "CompleteWords", entry = "CompleteWords", inline = true,  required = false)
	private List<CompleteWords> mCompleteWords;
	

	/**
	 * Not mapped from XML; it is filled only by normalizeActivityTask.
	 */
	private Map<Integer, Element> mElements;
	
	public ActivityTask() {
	}

	public Element getElement(int key){
		
		if(mElements != null){

			if(mElements.containsKey(key)){

				return mElements.get(key);
			}
		}
		
		return null;
	}
	
	public String getIconPath(){
		return mIconPath;
	}
	
	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public void normalizeActivityTask(){
		
		// The null guard makes repeated calls do nothing, so changes to the lists after the first
		// call never reach the map.
		if(mElements == null){
			
			mElements = new HashMap<Integer, Element>();
			
			// Lists are merged in a fixed order and a later put replaces an earlier one, so a Quiz
			// and a CompleteWords that both have id 3 leave only the CompleteWords under key 3.
			if(mResourceElements != null){

				for(ResourceElement element : mResourceElements){

					mElements.put(element.getId(), element);
				}
				
			}
			
			if(mListenElements != null){

				for(ListenElement element : mListenElements){

					mElements.put(element.getId(), element);
				}
			}

			if(mQuizElements != null){

				for(QuizElement element : mQuizElements){

					mElements.put(element.getId(), element);
				}
			}

			if(mCompleteLetters != null){

				for(CompleteLetters element : mCompleteLetters){
					
					mElements.put(element.getId(), element);
				}
			}
			
			if(mCompleteWords != null){

				for(CompleteWords element : mCompleteWords){
					
					mElements.put(element.getId(), element);
				}
			}
		}
	}
}
