/*
 * Drives the standalone Quiz activity in English through four questions with Next and Previous,
 * then the score screen, Retry and Close. It also checks that a configuration change reapplies the
 * saved language, and exercises the private percentage helpers. The next() helper takes answer
 * indices, where a negative index means pressing Next without choosing. So next(q, 0, 2, 1, 0)
 * answers every question. The private helpers are reached by reflection, with as many int
 * parameters as arguments given.
 */
package com.belrero.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrero.main.R;
import com.belrero.main.framework.AppState;
import com.belrero.main.framework.LanguageOption;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * The language is set on the shared AppState module before building, so the question text
     * below is English.
     */
    static Quiz start() {
        AppState.AppModule.setLanguage(LanguageOption.GetByBelreRoLanguageID("EN", AppState.AppModule.LanguageOptions));
        return Robolectric.buildActivity(Quiz.class).setup().get();
    }

    static String text(Quiz q, int id) {
        return ((TextView) q.findViewById(id)).getText().toString();
    }

    /**
     * The i-th child of the response group is taken as the i-th answer, so the answers must be the
     * group's only children.
     */
    static RadioButton answer(Quiz q, int i) {
        return (RadioButton) ((RadioGroup) q.findViewById(R.id.rg_quiz_responses)).getChildAt(i);
    }

    /**
     * Each value clicks that answer first when it is not negative, then presses Next once. A value
     * of -1 just moves on and keeps whatever choice was stored.
     */
    static void next(Quiz q, int... picks) {
        for (int pick : picks) {
            if (pick >= 0) answer(q, pick).performClick();
            q.findViewById(R.id.btn_quiz_next).performClick();
        }
    }

    // Question, "(Question i of n)" and answers; Previous/Next keep choices; results, Retry, Close.
    @Test
    public void asksKeepsChoicesScoresAndRetries() {
        Quiz q = start();
        assertEquals("(Question 1 of 4)", text(q, R.id.quiz_question_number));
        assertEquals("What do you check first at an emergency scene?", text(q, R.id.quiz_question_text));
        assertEquals("That the scene is safe", answer(q, 0).getText().toString());
        assertEquals(3, ((RadioGroup) q.findViewById(R.id.rg_quiz_responses)).getChildCount());

        next(q, 0);
        assertEquals("(Question 2 of 4)", text(q, R.id.quiz_question_number));
        answer(q, 2).performClick();
        q.findViewById(R.id.btn_quiz_back).performClick();
        assertEquals("(Question 1 of 4)", text(q, R.id.quiz_question_number));
        assertTrue(answer(q, 0).isChecked());
        // Moving forward again shows question 2 with its earlier choice, index 2, still checked.
        next(q, -1);
        assertTrue(answer(q, 2).isChecked());
        // Question 2 keeps index 2, question 3 gets 0 and question 4 gets nothing. Against the
        // right answers 0, 2, 1, 0 that is 2 right, 1 wrong and 1 unanswered out of 4.
        next(q, -1, 0, -1);

        // The activity prints one decimal, so 2 of 4 shows as 50.0%.
        assertEquals("50.0%", text(q, R.id.txtCorrect));
        assertEquals("25.0%", text(q, R.id.txtIncorrect));
        assertEquals("25.0%", text(q, R.id.txtUnanswered));
        assertEquals(q.getString(R.string.LBL_QUIZSCR_FAILEDEXAM), text(q, R.id.tvQuizResultMsg));
        // The passing note is visible after a fail and INVISIBLE after a pass.
        assertEquals(View.VISIBLE, q.findViewById(R.id.txtPassingNote).getVisibility());

        // Retry returns to question 1 with every earlier choice cleared.
        q.findViewById(R.id.btntry).performClick();
        assertEquals("(Question 1 of 4)", text(q, R.id.quiz_question_number));
        assertFalse(answer(q, 0).isChecked());
        // The answers 0, 2, 1, 0 are all correct, so the score is 100.0%.
        next(q, 0, 2, 1, 0);
        assertEquals("100.0%", text(q, R.id.txtCorrect));
        assertEquals(q.getString(R.string.LBL_QUIZSCR_PASSEDEXAM), text(q, R.id.tvQuizResultMsg));
        assertEquals(View.INVISIBLE, q.findViewById(R.id.txtPassingNote).getVisibility());

        q.findViewById(R.id.btnClose).performClick();
        assertTrue(q.isFinishing());
    }

    // A configuration change applies the language saved where onCreate reads it.
    @Test
    public void configurationChangeKeepsSavedLanguage() {
        Quiz q = start();
        // The language changes after the activity has started, so only onConfigurationChanged can
        // move the resources to German.
        AppState.AppModule.setLanguage(LanguageOption.GetByBelreRoLanguageID("DE", AppState.AppModule.LanguageOptions));
        q.onConfigurationChanged(new Configuration());
        assertEquals("de", AppState.AppResources.getConfiguration().locale.toString());
    }

    /**
     * Looks up a private method by name whose parameters are one int per count given, calls it and
     * unboxes the Double. A wrong name or arity throws NoSuchMethodException.
     */
    static double percent(Quiz q, String name, int... counts) throws Exception {
        Class<?>[] types = new Class<?>[counts.length];
        Object[] args = new Object[counts.length];
        for (int i = 0; i < counts.length; i++) {
            types[i] = int.class;
            args[i] = counts[i];
        }
        Method m = Quiz.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return (Double) m.invoke(q, args);
    }

    // Rule: percentages are cut (not rounded) to two decimals; incorrect is what is neither right nor
    // unanswered.
    @Test
    public void percentagesTruncateAndIncorrectIsTheRemainder() throws Exception {
        Quiz q = start();
        // totalQues is set by reflection so that each case controls the denominator.
        Field total = Quiz.class.getDeclaredField("totalQues");
        total.setAccessible(true);
        total.setInt(q, 3);
        // 2 of 3 is 66.666..., which is cut to 66.66; rounding would give 66.67.
        assertEquals(66.66, percent(q, "percentCorrect", 2), 0);
        assertEquals(33.33, percent(q, "percentUnanswered", 1), 0);
        // Incorrect is total minus correct minus unanswered: 3 - 2 - 1 = 0.
        assertEquals(0.0, percent(q, "percentIncorrect", 2, 1), 0);
        total.setInt(q, 100);
        assertEquals(57.0, percent(q, "percentCorrect", 57), 0);
        assertEquals(69.0, percent(q, "percentUnanswered", 69), 0);
        // 100 - 57 - 12 = 31, so 31.0.
        assertEquals(31.0, percent(q, "percentIncorrect", 57, 12), 0);
        total.setInt(q, 7);
        // 7 - 2 - 1 = 4, and 4/7 = 57.142..., which is cut to 57.14.
        assertEquals(57.14, percent(q, "percentIncorrect", 2, 1), 0);
    }
}
