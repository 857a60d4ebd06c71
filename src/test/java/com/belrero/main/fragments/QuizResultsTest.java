/*
 * Checks the quiz results fragment: sending the results by mail, with field checks, and the pass
 * or fail verdict. Sending runs on a separate thread that shows its toast later, so
 * toastStartingWith polls the main looper until the expected text appears. The message the service
 * receives is written to the file named by the stub.outbox system property. At the end, the send
 * threads must have ended.
 */
package com.belrero.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.belrero.main.R;
import com.belrero.main.activities.Navigation;
import com.belrero.main.activities.NavigationTest;
import com.belrero.main.utilities.QuizController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizResultsTest {

    /**
     * Fills the three fields and presses submit. The empty-field checks run on the click itself,
     * so their toasts can be read at once.
     */
    static void send(Navigation nav, String first, String last, String email) {
        ((TextView) nav.findViewById(R.id.quiz_first_name)).setText(first);
        ((TextView) nav.findViewById(R.id.quiz_last_name)).setText(last);
        ((TextView) nav.findViewById(R.id.quiz_email_address)).setText(email);
        nav.findViewById(R.id.btn_submit_quiz_results).performClick();
    }

    // The send thread shows its toast on its own Looper: wait for it, at most 10 s.
    static String toastStartingWith(String start) throws Exception {
        // 200 rounds of 50 ms cap the wait at 10 s. If no toast matches, the latest one is
        // returned so that the failed assertion shows it.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String t = ShadowToast.getTextOfLatestToast();
            if (t != null && t.startsWith(start)) {
                return t;
            }
            Thread.sleep(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    // An empty field is named; the mail service's error and success replies are shown, and
    // the stand-in keeps the message.
    @Test
    public void sendResults() throws Exception {
        File outbox = File.createTempFile("outbox", ".txt");
        // The property must be set before sending so that the received message is written to the
        // temp file.
        System.setProperty("stub.outbox", outbox.getPath());
        Navigation nav = NavigationTest.start("EN");
        NavigationTest.choose(nav, 2);
        // The taps 0, 2, 1, 0 answer all four questions right, so the results show 100.00%.
        QuizFragmentTest.tap(nav, 0);
        QuizFragmentTest.tap(nav, 2);
        QuizFragmentTest.tap(nav, 1);
        QuizFragmentTest.tap(nav, 0);

        // Fields are checked in the order first name, last name, email, and each call fills one
        // more so that the next message appears.
        send(nav, "", "", "");
        assertEquals("Enter First Name!", ShadowToast.getTextOfLatestToast());
        send(nav, "Jane", "", "");
        assertEquals("Enter Last Name!", ShadowToast.getTextOfLatestToast());
        send(nav, "Jane", "Doe", "");
        assertEquals("Enter Email!", ShadowToast.getTextOfLatestToast());
        // A non-empty address without '@' gets past the empty-field checks; the invalid-address
        // reply comes from the send thread, so it is awaited.
        send(nav, "Jane", "Doe", "jane.example");
        assertEquals("Invalid email address", toastStartingWith("Invalid"));
        send(nav, "Jane", "Doe", "jane@mail.example");
        assertEquals("Your results have been sent to jane@mail.example", toastStartingWith("Your"));
        // The received line is tab-separated first name, last name, email and score with two
        // decimals, ended by a newline.
        assertEquals("Jane\tDoe\tjane@mail.example\t100.00\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
        // Cleared so later sends in the same JVM do not write to this file.
        System.clearProperty("stub.outbox");

        // Each send thread ends once its toast has had its time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matching by class-name prefix also catches threads of QuizResults' nested and
            // anonymous classes.
            if (t.getClass().getName().startsWith(QuizResults.class.getName())) {
                // The join is bounded at 5000 ms; a thread still alive after that fails the test.
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
    }

    // Pass mark: strictly over 75% passes (75% fails, see QuizFragmentTest); unanswered questions
    // count as wrong.
    @Test
    public void passMark() {
        Navigation nav = NavigationTest.start("EN");
        // A fresh QuizController with nothing answered is given to the fragment before it is
        // shown, so its first view reports 0.00% and a fail.
        QuizController quiz = new QuizController();
        QuizResults results = new QuizResults();
        results.Initialize(quiz);
        // commitNow attaches the fragment at once, so its views exist for the next line.
        nav.getFragmentManager().beginTransaction().replace(R.id.content_frame, results).commitNow();
        assertEquals(nav.getString(R.string.LBL_QUIZSCR_FAILEDEXAM), ((TextView) nav.findViewById(R.id.quiz_results_text)).getText().toString());
        assertEquals("0.00%", ((TextView) nav.findViewById(R.id.quiz_results_percent)).getText().toString());
        int[] right = {0, 2, 1, 0};
        for (int i = 0; i < 4; i++) {
            // Answers go straight to the controller, and RefreshView below redraws the verdict
            // from it.
            quiz.CurrentQuestion().ChooseResponse(right[i]);
            quiz.Next();
        }
        results.RefreshView();
        assertEquals(nav.getString(R.string.LBL_QUIZSCR_PASSEDEXAM), ((TextView) nav.findViewById(R.id.quiz_results_text)).getText().toString());
        assertEquals("100.00%", ((TextView) nav.findViewById(R.id.quiz_results_percent)).getText().toString());
    }
}
