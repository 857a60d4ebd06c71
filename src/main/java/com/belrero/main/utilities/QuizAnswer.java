/*
 * Immutable pair of an answer's text and whether it is the correct choice.
 */
package com.belrero.main.utilities;

public class QuizAnswer {

	public QuizAnswer(String t, boolean istrue) {
		text = t;
		isCorrect = istrue;
	}

	public String Text() {
		return text;
	}

	public boolean Correct() {
		return isCorrect;
	}

	private String text;
	private boolean isCorrect = false;
}
