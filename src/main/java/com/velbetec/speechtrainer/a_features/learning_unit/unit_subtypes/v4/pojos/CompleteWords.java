package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that contains the data of a CompleteWords element.
 * 
 */

@Root(name = "CompleteWords")
public class CompleteWords extends Element {

	/*
	*	class atr(s)
	* 
	*/
	private static final long serialVersionUID = -589272944697681115L;
	/**
	 * Key for the id-less addResult and getResult; a question whose id is -1 shares this slot.
	 */
	private static final int DEFAULT_TEMPLATE_ID = -1;
	
	@Attribute(name = "type", required = false)
	private String mType;
	

	@Attribute(name = "submit", required = false)
	private Boolean mSubmit;
	
	@Attribute(name = "timed", required = false)
	private Integer mTimed;
	
	/*
	* container elements atr(s)
	* 
	*/
	@ElementList(name = "Options", required = true)
	private List<Option> mOptions;
	
	@ElementList(name = "Templates", required = true)
	private List<Template> mTemplates;
	
	@ElementList(name = "all-media", required = false)
	private List<Media> mMedia;
	
	private int mTotalQuestionInQuiz = 0;
	
	private Map<Integer, String[]> mOptionsBank;
	
	private boolean mHasReferenceMedia = false;
	
	private Map<Integer, AnswerPair<String>> mResults;
	
	public CompleteWords() {
		mResults = new HashMap<Integer, AnswerPair<String>>();
	}
	
	/**
	 * Options sharing an id overwrite earlier ones in the bank.
	 */
	private void initOptionsBank(){
		
		mOptionsBank = new HashMap<Integer, String[]>();
		
		for(Option option: mOptions){
			
			mOptionsBank.put(option.getId(), option.getValues());
		}
	}
	
	/**
	 * Adds question result for the given questionId
	 * @param questionId The question id
	 * @param selectedLetter The selected letters
	 * @param correctLetter The correct letters
	 */
	public void addResult(int questionId, String selectedLetter, String correctLetter){
		// The pair is built as (correct, selected), the reverse of CompleteLetters.addResult.
		mResults.put(questionId, new AnswerPair<String>(correctLetter, selectedLetter));
	}
	
	/**
	 * Adds quiz question result with default question id
	 * @param selectedLetter The selected letters
	 * @param correctLetter The correct letters
	 */
	public void addResult( String selectedLetter, String correctLetter){
		mResults.put(DEFAULT_TEMPLATE_ID, new AnswerPair<String>(correctLetter, selectedLetter));
	}
	
	/**
	 * Gets the correct answer for the given questionId
	 * @param questionId The question id
	 * @return The correct answer for the given question id
	 */
	public String getCorrectAnswer(int questionId){
		
		// Index 0 holds the correct answer. An unknown id makes getOptionBank return null, so this
		// throws NullPointerException.
		return getOptionBank(questionId)[0];
	}
	
	public List<Media> getMedia() {
		return mMedia;
	}
	
	/**
	 * Built lazily on the first call and never rebuilt, so later changes to mOptions are not
	 * reflected.
	 */
	public String[] getOptionBank(int optionBankId){
		
		if(mOptionsBank == null){
			initOptionsBank();
		}
		
		return mOptionsBank.get(optionBankId);
	}
	
	public List<Option> getOptions() {
		return mOptions;
	}
	
	/**
	 * Stays 0 until init runs.
	 */
	public int getQuestionsNumberInQuiz(){
		return mTotalQuestionInQuiz;
	}
	
	
	/**
	 * returns question result for default question id
	 * @return success failure 
	 */
	public AnswerPair<String> getResult(){
		return mResults.get(DEFAULT_TEMPLATE_ID);
	}
	
	/**
	 * returns the quiz result for the given question id
	 * @param questionId The question id
	 * @return success failure 
	 */
	public AnswerPair<String> getResult(int questionId){
		return mResults.get(questionId);
	}
	
	public List<Template> getTemplates(){
		return mTemplates;
	}
	
	/**
	 * Returns the time alloted to complete the quiz
	 * @return The time or -1 for no restriction
	 */
	public int getTime(){
		// A missing timed attribute reads as -1, meaning no time limit.
		return mTimed != null ? mTimed : -1;
	}
	
	/**
	 * Returns whether this element contains any reference media
	 */
	public boolean hasReferenceMedia(){
		return mHasReferenceMedia;
	}
	
	/**
	 * Call after deserialization. The count is reset first so repeated calls don't accumulate:
	 * templates with 3 and 2 questions give 5. mHasReferenceMedia is only ever set, never cleared.
	 */
	public void init(){
		
		mTotalQuestionInQuiz = 0;
		
		for(Template template : mTemplates){
			
			template.init(mOptions);
			mTotalQuestionInQuiz += template.getQuestionsInTemplate();
		}
		
		if (mMedia != null) {
			for (Media media : mMedia) {
				if (media.isReferenceMedia()) {
					mHasReferenceMedia = true;
					break;
				}
			}
		}
	}
	
	/**
	 * Returns whether this element has a dialog type or not.
	 * @return Whether this element has a dialog type or not.
	 */
	public boolean isDialogType(){
		// The match is case-sensitive, so "Dialog" does not count.
		return mType != null && "dialog".equals(mType); 	
	}
	
	/**
	 * Returns whether this element is to be submitted or not.
	 * @return Whether this element is to be submitted or not.
	 */
	public boolean isSubmit(){
		// A missing submit attribute means false.
		return mSubmit != null ? mSubmit : false;
	}
	
	/**
	 * Returns true if this quiz is timed, false otherwise
	 * @return true for timed, false otherwise
	 */
	public boolean isTimed(){
		return getTime() != -1;
	}
	
}
