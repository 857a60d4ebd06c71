/*
 * Holds one question's text, its answers in the order added, the chosen answer and the graded
 * result.
 */
package com.belrero.main.utilities;

import java.util.ArrayList;

public class QuizQuestion {

	public QuizQuestion(String q)
	{
		question = q;
	}
	private ArrayList<QuizAnswer> answers = new ArrayList<QuizAnswer>();
	
	public int NumberOfAnswers()
	{
		return answers.size();
	}

	private String question;
	/**
	 * Boxed so it stays null until MarkResponse runs.
	 */
	private Boolean answeredCorrectly = null;
	
	public void AddResponse(QuizAnswer a)
	{
		if (a != null)
			answers.add(a);
	}
	public String Text()
	{
		return question;
	}
	public QuizAnswer GetResponseAtIndex(int i)
	{
		return answers.get(i);
	}
	
	private QuizAnswer response;
	public void ChooseResponse(int i)
	{
		// A later choice replaces the earlier one; an index out of range throws.
		response = answers.get(i);
	}
	public void MarkResponse()
	{
		// With no choice made, the question grades as incorrect.
		if (response != null)
			answeredCorrectly = response.Correct();
		else
			answeredCorrectly = false;
	}
	public Boolean AnsweredCorrectly()
	{
		return answeredCorrectly;
	}
}
