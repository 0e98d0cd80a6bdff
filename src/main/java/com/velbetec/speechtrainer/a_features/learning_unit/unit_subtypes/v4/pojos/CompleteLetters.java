package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that contains the data of a CompleteLetters element.
 * 
 */

@Root(name = "CompleteLetters")
public class CompleteLetters extends Element {

	/*
	*	class atr(s)
	* 
	*/
	private static final long serialVersionUID = -2850256016776198338L;
	
	@Attribute(name = "timed", required = false)
	private Integer mTime;
	
	/*
	* container elements atr(s)
	* 
	*/
	@ElementList(name = "Section", entry = "Section", inline = true)
	private List<Section> mSections;
	
	/**
	 * Keyed by question id; a second result for the same id replaces the first.
	 */
	private Map<Integer, AnswerPair<String>> mResults;
	
	public CompleteLetters() {
		mResults = new HashMap<Integer, AnswerPair<String>>();
	}
	
	/**
	 * Adds the result for the given question-id.
	 * @param questionId The question id corresponding to the result.
	 * @param selectedLetter The students answer.
	 * @param correctLetter The possible answer.
	 */
	public void addResult(int questionId, String selectedLetter, String correctLetter){
		// The pair is built as (selected, correct); CompleteWords.addResult uses the reverse
		// order.
		mResults.put(questionId, new AnswerPair<String>(selectedLetter, correctLetter));
	}
	
	/**
	 * Returns the result for the given 'questionId'.
	 * @param questionId The question id.
	 * @return The {@link AnswerPair} for the given 'questionId'.
	 */
	public AnswerPair<String> getResult(int questionId){
		return mResults.get(questionId);
	}
	
	/**
	 * Returns the first section with a matching id, or null.
	 */
	public Section getSectionById(int sectionId){
		
		for(Section section : mSections){
			
			if(section.getId() == sectionId){
				
				return section;
			}
		}
		
		return null;
	}
	
	public List<Section> getSections(){
		return mSections;
	}
	
	/**
	 * Returns the time alloted to complete the quiz
	 * @return The time or -1 for no restriction
	 */
	public int getTime(){
		// A missing timed attribute reads as -1, meaning no time limit.
		return mTime != null ? mTime : -1;
	}
	
	/**
	 * Returns true if this quiz is timed, false otherwise
	 * @return true for timed, false otherwise
	 */
	public boolean isTimed(){
		// An explicit timed="-1" is also treated as untimed.
		return getTime() != -1;
	}
}
