/*
 * Holds the record for one quiz question: its number, a status code, the correct and selected
 * answer positions, the question text and the answer choices, with a getter and setter for each.
 */
package com.belrero.main.framework;

public class QuizAnswers
{
	/**
	 * mQueNo and mQueText have package access only, so code outside this package reaches them
	 * through the accessors.
	 */
	int mQueNo;
	public int mStatus;
	public int mCorrectAnsPos;
	public int mSelectedAnsPos;
	String mQueText;
	public String[] mAnsChoices;

	public QuizAnswers(int queNo, int status, int correctAnsPos, int selectedAnsPos, String queText, String[] ansChoices)
	{
		mQueNo = queNo;
		mStatus = status;
		mCorrectAnsPos = correctAnsPos;
		mSelectedAnsPos = selectedAnsPos;
		mQueText = queText;
		mAnsChoices = ansChoices;
	}

	public int getMQueNo()
	{
		return mQueNo;
	}

	public void setMQueNo(int queNo)
	{
		mQueNo = queNo;
	}

	public int getMStatus()
	{
		return mStatus;
	}

	public void setMStatus(int status)
	{
		mStatus = status;
	}

	public int getMCorrectAnsPos()
	{
		return mCorrectAnsPos;
	}

	public void setMCorrectAnsPos(int correctAnsPos)
	{
		mCorrectAnsPos = correctAnsPos;
	}

	public int getMSelectedAnsPos()
	{
		return mSelectedAnsPos;
	}

	public void setMSelectedAnsPos(int selectedAnsPos)
	{
		mSelectedAnsPos = selectedAnsPos;
	}

	public String getMQueText()
	{
		return mQueText;
	}

	public void setMQueText(String queText)
	{
		mQueText = queText;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to its elements are visible
	 * through this object.
	 */
	public String[] getMAnsChoices()
	{
		return mAnsChoices;
	}

	public void setMAnsChoices(String[] ansChoices)
	{
		mAnsChoices = ansChoices;
	}

}
