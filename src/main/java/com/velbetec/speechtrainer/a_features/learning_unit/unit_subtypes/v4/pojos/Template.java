package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.io.Serializable;
import java.util.List;

/**
 * A sentence of a CompleteWords element with gaps, e.g. "I _1 to school _2." Each placeholder
 * names the Option whose values fill it.
 */
@Root(name = "Template")
public class Template implements Serializable {

	private static final long serialVersionUID = -1978468411326271190L;

	@Text
	private String mText;

	private int mQuestionsInTemplate = 0;

	/**
	 * Counts the placeholders that have an option to answer them; each one is a question.
	 */
	public void init(List<Option> options) {
		mQuestionsInTemplate = 0;
		for (String text : mText.trim().split("\\s+")) {
			ClozeWord word = new ClozeWord(text);
			if (word.isPlaceHolder()) {
				for (Option option : options) {
					if (option.getId() == word.getId()) {
						mQuestionsInTemplate++;
						break;
					}
				}
			}
		}
	}

	public int getQuestionsInTemplate() {
		return mQuestionsInTemplate;
	}
}
