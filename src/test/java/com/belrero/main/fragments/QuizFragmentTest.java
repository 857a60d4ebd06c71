/*
 * Runs the quiz fragment inside Navigation through drawer entry 2, in English. Tapping an answer
 * moves straight to the next question. The test follows a run with a Back step into the results
 * view, then resets and checks the last-time labels, which show how each question was answered
 * before. tap() is public because QuizResultsTest reuses it.
 */
package com.belrero.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrero.main.R;
import com.belrero.main.activities.Navigation;
import com.belrero.main.activities.NavigationTest;
import com.belrero.main.framework.AppState;
import com.belrero.main.framework.LanguageOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizFragmentTest {

    /**
     * Reads text from the activity's views, whichever fragment holds them.
     */
    static String text(Navigation nav, int id) {
        return ((TextView) nav.findViewById(id)).getText().toString();
    }

    // Taps answer i of the question shown.
    public static void tap(Navigation nav, int i) {
        ((RadioGroup) nav.findViewById(R.id.rg_quiz_responses)).getChildAt(i).performClick();
        // Idling runs any main-looper work the tap queued before the caller reads the next
        // question.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Answers move on, Back goes to the previous question, 3 of 4 right fails at 75%, Reset
    // starts again with the last-time labels.
    @Test
    public void quizAnswerBackResultReset() {
        Navigation nav = NavigationTest.start("EN");
        NavigationTest.choose(nav, 2);
        assertEquals("What do you check first at an emergency scene?", text(nav, R.id.quiz_question_text));
        // On question 1 both Back and the last-time label are hidden, and no earlier result exists
        // yet.
        assertEquals(View.INVISIBLE, nav.findViewById(R.id.btn_quiz_back).getVisibility());
        assertEquals(View.INVISIBLE, nav.findViewById(R.id.last_time).getVisibility());
        // Answer 1 is wrong for question 1, but Back lets it be answered again.
        tap(nav, 1);
        assertEquals("How many chest compressions are given before two rescue breaths?", text(nav, R.id.quiz_question_text));
        nav.findViewById(R.id.btn_quiz_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("What do you check first at an emergency scene?", text(nav, R.id.quiz_question_text));
        // The taps 0, 2, 0, 0 answer questions 1 to 4 and only question 3 is wrong, since its
        // right answer is 1. That makes 3 of 4, or 75.00%, which fails.
        tap(nav, 0);
        tap(nav, 2);
        tap(nav, 0);
        tap(nav, 0);
        assertEquals(nav.getString(R.string.LBL_QUIZSCR_FAILEDEXAM), text(nav, R.id.quiz_results_text));
        // The fragment prints two decimals, unlike the Quiz activity's one.
        assertEquals("75.00%", text(nav, R.id.quiz_results_percent));

        nav.findViewById(R.id.quiz_reset_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset leaves nothing on the fragment back stack and shows question 1 again.
        assertEquals(0, nav.getFragmentManager().getBackStackEntryCount());
        assertEquals("What do you check first at an emergency scene?", text(nav, R.id.quiz_question_text));
        // Question 1 was answered right last time, so the correct-last-time label shows.
        assertEquals(nav.getString(R.string.LBL_QUIZSCR_CORRECT_LAST_TIME), text(nav, R.id.last_time));
        tap(nav, 0);
        tap(nav, 2);
        // Two taps reach question 3, which was wrong last time, so the label switches to
        // incorrect.
        assertEquals(nav.getString(R.string.LBL_QUIZSCR_INCORRECT_LAST_TIME), text(nav, R.id.last_time));
        assertEquals(View.VISIBLE, nav.findViewById(R.id.last_time).getVisibility());
    }

    // The quiz applies the saved language to the app's resources.
    @Test
    public void quizAppliesSavedLanguage() {
        Navigation nav = NavigationTest.start("EN");
        // The language changes after Navigation started in English, so opening the quiz entry
        // alone must switch the resources to German.
        AppState.AppModule.setLanguage(LanguageOption.GetByBelreRoLanguageID("DE", AppState.AppModule.LanguageOptions));
        NavigationTest.choose(nav, 2);
        assertEquals("de", AppState.AppResources.getConfiguration().locale.toString());
    }
}
