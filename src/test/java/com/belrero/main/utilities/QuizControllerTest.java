package com.belrero.main.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizControllerTest {

    // The quiz file: a question line, then its answers split by '|' and trimmed, '*' marking (and
    // left off) the right one; 8 lines give 4 questions; Next/Prev stop at the ends.
    @Test
    public void parsesQuizFile() {
        QuizController quiz = new QuizController();
        assertEquals(4, quiz.TotalQuestions());
        QuizQuestion q = quiz.CurrentQuestion();
        assertEquals("What do you check first at an emergency scene?", q.Text());
        assertEquals(3, q.NumberOfAnswers());
        assertEquals("That the scene is safe", q.GetResponseAtIndex(0).Text());
        assertTrue(q.GetResponseAtIndex(0).Correct());
        assertEquals("The casualty's pulse", q.GetResponseAtIndex(1).Text());
        assertFalse(q.GetResponseAtIndex(1).Correct());
        assertFalse(quiz.Prev());
        assertTrue(quiz.Next());
        q = quiz.CurrentQuestion();
        assertEquals("30", q.GetResponseAtIndex(2).Text());
        assertTrue(q.GetResponseAtIndex(2).Correct());
        assertFalse(q.GetResponseAtIndex(0).Correct());
        q.ChooseResponse(2);
        assertTrue(quiz.Next());
        assertTrue(quiz.Next());
        assertEquals("Raise the head", quiz.CurrentQuestion().GetResponseAtIndex(2).Text());
        assertFalse(quiz.Next());
        assertEquals(3, quiz.CurrentQuizNumber());
        assertEquals(1, quiz.NumberCorrect());
    }
}
