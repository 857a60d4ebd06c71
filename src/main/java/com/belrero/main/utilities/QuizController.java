/*
 * Loads a quiz from a raw resource whose lines alternate question text and '|'-separated answers,
 * builds the questions, and keeps a cursor over them. The constructor parses at once; Next, Prev
 * and First keep the cursor within 0 to total minus one, and NumberCorrect grades every question
 * before counting.
 */
package com.belrero.main.utilities;

import android.util.Log;

import com.belrero.main.framework.AppState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class QuizController {

	private ArrayList<QuizQuestion> questions;
	private int currentQuestion = 0;
	
	public int CurrentQuizNumber()
	{
		return currentQuestion;
	}
	
	/**
	 * Half the parsed line count, rounded down.
	 */
	private int totalQuestions;
	public int TotalQuestions()
	{
		return totalQuestions;
	}
	
	public QuizController()
	{
		questions = new ArrayList<QuizQuestion>();
		InitializeQuiz();
	}
	
	public int NumberCorrect()
	{
		int numCor = 0;
		for (int i = 0; i < TotalQuestions(); ++i)
		{
			// Grading here means questions with no chosen answer count as wrong.
			questions.get(i).MarkResponse();
			if (questions.get(i).AnsweredCorrectly())
				++numCor;
		}
		return numCor;
	}
	

	public boolean Next()
	{
		boolean didIncreaseNumber = false;
		// The cursor stops at the last question; false means it did not move.
		if (currentQuestion + 1 < TotalQuestions())
		{
			++currentQuestion;
			didIncreaseNumber = true;
		}
		return didIncreaseNumber;
	}
	public boolean Prev()
	{
		boolean didDecreaseNumber = false;
		if (currentQuestion >= 1)
		{
			--currentQuestion;
			didDecreaseNumber = true;
		}
		return didDecreaseNumber;
	}
	public boolean First()
	{
		currentQuestion = 0;
		return true;
	}
	
	public QuizQuestion CurrentQuestion()
	{
		// With zero questions this get throws IndexOutOfBoundsException.
		return questions.get(currentQuestion);
	}
	
	public void InitializeQuiz()
	{
		Log.v("QuizController","Initializing quiz...");
		InputStream text= AppState.AppResources.openRawResource(AppState.AppModule.getQuizResourceID());
		
		StringBuilder stringbuilder = new StringBuilder();
		String line = null;
		try
		{
		    BufferedReader reader = new BufferedReader( new InputStreamReader(text, "utf8"),
		        8192);
		    while ( (line = reader.readLine()) != null )
		    {
		        // Rejoining with "\r\n" leaves a '\r' on each piece after splitting on '\n'; the
		        // later trim calls remove it.
		        stringbuilder.append(line + "\r\n");
		    }
		}
		catch (IOException ex)
		{
		    // A read failure leaves the quiz with no questions and a total of zero.
		    return;
		}
		finally
		{
		    try { text.close(); } catch (IOException ex) { }
		}
		String src = stringbuilder.toString();
		// The quiz file alternates question lines and '|'-separated answer lines
		String[] lines = StringUtils.split(src, '\n');
		// The trailing newline yields one extra empty piece, so four lines split into five pieces
		// and give two questions, with the odd piece dropped.
		int totalQues = lines.length/2;
			totalQuestions = totalQues;
		Log.v("QuizController","Total number of questions in initialization are: " + totalQues);
		for (int i = 0; i < totalQues; ++i)
		{
			// A '|' inside a question line becomes a line break in the displayed text.
			String questionText = lines[(i*2)].trim().replace('|', '\n');
			String[] answerTexts = StringUtils.split(lines[(i*2)+1], '|');
			QuizQuestion q = new QuizQuestion(questionText);
			for (int j = 0; j < answerTexts.length; ++j)
			{
				answerTexts[j] = answerTexts[j].trim();
				boolean correct = false;
				// A leading '*' marks the correct answer
				if (answerTexts[j].length() > 0 && answerTexts[j].charAt(0) == '*')
				{
					// For example " *Paris" trims to "*Paris" and is stored as "Paris", marked
					// correct.
					answerTexts[j] = answerTexts[j].substring(1);
					correct = true;
				}
				q.AddResponse(new QuizAnswer(answerTexts[j], correct));
			}
			questions.add(q);
		}
		currentQuestion = 0;
		Log.v("QuizController","Total number of questions from TotalQuestions(): "+TotalQuestions());
		return;
	}
}
