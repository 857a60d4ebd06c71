/*
 * Runs a multiple-choice quiz read from a raw text resource, one question per screen, then shows a
 * score summary. onCreate applies the saved language, parses the resource into an array of
 * QuizAnswers, and wires Next and Previous buttons. Both buttons share the index mQueCount and
 * redraw the radio group from the entry at that index. The radio group listener records the chosen
 * position in the current entry, and Next scores that entry before advancing. After the last
 * question, Next swaps the quiz view for the result view and computes percentages, while Retry
 * rebuilds the answers from the same parsed lines.
 */
package com.belrero.main.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.belrero.main.R;
import com.belrero.main.framework.AppState;
import com.belrero.main.framework.QuizAnswers;
import com.belrero.main.utilities.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class Quiz extends Activity {
  private TextView tvQuestion, tvqno, tvCorrect, tvIncorrect, tvUnans;
  private RadioGroup rgAns;
  private Button btnNext, btnPrev;
  private LinearLayout quizFrame;
  /**
   * One entry per question. The tally reads status 1 as correct, 0 as answered but not correct,
   * and anything else as unanswered.
   */
  private QuizAnswers ansdata[];
  /**
   * Passed to setResult when the language screen returns with any result code other than the back
   * key code.
   */
  public static final int RESULT_NEW_LANGUAGE = 100;

  /**
   * mQueCount is the index of the question on screen; Next, Previous, Retry and the radio listener
   * all read or move it, and totalQues bounds it.
   */
  private int totalQues, mQueCount = 0;
  private InputStream is;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

	// Set the language
	SharedPreferences settings =
			getSharedPreferences(AppState.AppPackageName.replace('.', '_') + "_"
					+ AppState.AppModule.XmlID, MODE_PRIVATE);

	// Set the returned language
	String languageToLoad = settings.getString("SelectedLanguage", "EN");
    // "UK" maps to English with the GB region, and any other code is lowercased and used as a bare
    // language, e.g. "FR" becomes fr.
    Locale locale; 
    if (languageToLoad.equals("UK"))
    	locale = new Locale("en", "GB");
    else
    	locale = new Locale(languageToLoad.toLowerCase()); 
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
	// Updating the shared AppState resources, not only this activity's, makes every later getText
	// call in this class use the chosen language.
	AppState.AppResources.updateConfiguration(config,
        getBaseContext().getResources().getDisplayMetrics());

    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // The result layout only acts as an outer frame: LinearLayout01 inside it hosts either
    // quizView or resultView at any moment.
    setContentView(R.layout.result);
    final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

    // Both views are inflated once without a parent and kept, so Retry and Next can swap the same
    // widgets in and out of quizFrame.
    final View quizView = inflater.inflate(R.layout.quiz, null);
    final View resultView = inflater.inflate(R.layout.quizresult, null);

    quizFrame = (LinearLayout) this.findViewById(R.id.LinearLayout01);
    LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT);
    quizFrame.addView(quizView, lp);
    tvQuestion = (TextView) quizView.findViewById(R.id.quiz_question_text);
    tvqno = (TextView) quizView.findViewById(R.id.quiz_question_number);
    rgAns = (RadioGroup) quizView.findViewById(R.id.rg_quiz_responses);
    btnNext = (Button) quizView.findViewById(R.id.btn_quiz_next);
    btnPrev = (Button) quizView.findViewById(R.id.btn_quiz_back);
    tvqno.setVisibility(View.VISIBLE);
    btnNext.setVisibility(View.VISIBLE);

    is=AppState.AppResources.openRawResource(AppState.AppModule.getQuizResourceID());
    StringBuilder sb = new StringBuilder();

    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"));
      String line;
      while ((line = reader.readLine()) != null) {
        // Every line gets "\r\n", so after splitting on '\n' each piece ends in '\r'; the trims
        // below remove it.
        sb.append(line + "\r\n");
      }
    } catch (IOException e) {
      // On a read failure onCreate stops here, leaving the empty quiz view shown with no question
      // and no button listeners.
      return;
    } finally {
      try { is.close(); } catch (IOException e) { }
    }
    final String text = sb.toString();

    // Each question takes two lines: the question text, then the '|'-separated answers
    // with the correct one marked by a leading '*'
    final String[] lines = StringUtils.split(text, '\n');
    // Integer division drops an odd trailing line, e.g. 7 lines give 3 questions. The code below
    // shows question 0 unconditionally, so the resource needs at least two lines.
    totalQues = (lines.length / 2);
    ansdata = new QuizAnswers[lines.length / 2];

    for (int k = 0; k < totalQues; k++) {
        // A '|' inside a question line becomes a line break in the displayed text.
        final String mQueText = lines[k * 2].trim().replace('|', '\n');
        final String[] parts = StringUtils.split(lines[k * 2 + 1], '|');
        // With no starred part the right answer defaults to position 0, and with several the last
        // starred one wins, e.g. "A | *B | *C" gives 2.
        int rightAns = 0;
        for (int i = 0; i < parts.length; i++) {
            boolean correct = false;
            parts[i] = parts[i].trim();
            if (parts[i].length() > 0 && parts[i].charAt(0) == '*') {
                correct = true;
                parts[i] = parts[i].substring(1);
            }
            if (correct) {
                rightAns = i;
            }
        }
        ansdata[k] = new QuizAnswers(k, -1, rightAns, -1, mQueText, parts);
    }

    // Close and the btnVideo button both just end the activity without setting a result.
    resultView.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Retry exam
    resultView.findViewById(R.id.btntry).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retry puts the quiz view back, returns to question 0 and rebuilds every entry from the
        // lines captured at load time, so no status or selection from the previous attempt
        // survives.
        quizFrame.removeAllViews();
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
        quizFrame.addView(quizView, lp);
        mQueCount = 0;
        btnPrev.setVisibility(View.INVISIBLE);
        ansdata = new QuizAnswers[lines.length / 2];

        for (int k = 0; k < totalQues; k++) {
            final String mQueText = lines[k * 2].trim().replace('|', '\n');
            final String[] parts = StringUtils.split(lines[k * 2 + 1], '|');
            int rightAns = 0;
            for (int i = 0; i < parts.length; i++) {
                boolean correct = false;
                parts[i] = parts[i].trim();
                if (parts[i].length() > 0 && parts[i].charAt(0) == '*') {
                    correct = true;
                    parts[i] = parts[i].substring(1);
                }
                if (correct) {
                    rightAns = i;
                }
            }
            ansdata[k] = new QuizAnswers(k, -1, rightAns, -1, mQueText, parts);
        }
        tvQuestion.setText(ansdata[mQueCount].getMQueText());
        setQuestionNo(mQueCount);
        rgAns.removeAllViews();

        for (int ansCount = 0; ansCount < ansdata[mQueCount].mAnsChoices.length; ansCount++) {
          RadioButton newRadioButton = new RadioButton(
              getApplicationContext());
          newRadioButton.setText(ansdata[mQueCount].mAnsChoices[ansCount]);
          newRadioButton.setTextColor(Color.BLACK);
          // Button ids equal answer positions 0..n-1, so the checkedId the listener receives is
          // directly comparable with the correct position. Every question reuses the same ids,
          // which is why the group is emptied before each redraw.
          newRadioButton.setId(ansCount);
          LayoutParams lp1 = new LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          rgAns.addView(newRadioButton, ansCount, lp1);
        }
      }
    });
    resultView.findViewById(R.id.btnVideo).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Quiz.this.finish();

      }
    });

    tvCorrect = (TextView) resultView.findViewById(R.id.txtCorrect);
    tvIncorrect = (TextView) resultView.findViewById(R.id.txtIncorrect);
    tvUnans = (TextView) resultView.findViewById(R.id.txtUnanswered);

    rgAns.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any check marks the entry answered but not yet correct; only Next upgrades it to 1. When
        // the group is cleared, checkedId is -1, so -1 is stored and no button is found.
        ansdata[mQueCount].mStatus = 0;
        ansdata[mQueCount].mSelectedAnsPos = checkedId;
        RadioButton checkedRb = (RadioButton) rgAns.findViewById(checkedId);
        if (checkedRb != null)
          checkedRb.setChecked(true);

      }
    });

    // First display: question 0 with Previous hidden, since there is nothing before it.
    tvQuestion.setText(ansdata[mQueCount].getMQueText());
    setQuestionNo(mQueCount);

    rgAns.removeAllViews();

    for (int ansCount = 0; ansCount < ansdata[mQueCount].mAnsChoices.length; ansCount++) {
      RadioButton newRadioButton = new RadioButton(this);
      newRadioButton.setText(ansdata[mQueCount].mAnsChoices[ansCount]);
      newRadioButton.setTextColor(Color.BLACK);
      newRadioButton.setId(ansCount);
      LayoutParams lp1 = new LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      rgAns.addView(newRadioButton, ansCount, lp1);
    }
    btnPrev.setVisibility(View.INVISIBLE);

    btnNext.setText(AppState.AppResources.getText(R.string.BTN_QUIZSCR_NEXT));
    btnNext.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        btnPrev.setVisibility(View.VISIBLE);
        // Scoring happens only when leaving a question forward. An answer changed and then left
        // via Previous keeps status 0 until Next passes that question again.
        if (ansdata[mQueCount].mSelectedAnsPos == ansdata[mQueCount].mCorrectAnsPos) {
          ansdata[mQueCount].mStatus = 1;
        }
        mQueCount++; // Increments the question count
        // Past the last question, the quiz view is replaced by the result view and the entries are
        // tallied.
        if (mQueCount >= totalQues) {
          quizFrame.removeAllViews();
          quizFrame.addView(resultView);

          int m_unanswered = 0;
          int m_correct = 0;
          int m_incorrect = 0;
          // Example with four entries of status 1, 1, 0 and -1: 2 correct, 1 incorrect and 1
          // unanswered, shown as 50.0%, 25.0% and 25.0%.
          for (int i = 0; i < ansdata.length; i++) {
            if (ansdata[i].getMStatus() == 1) {
              m_correct++;
            } else if (ansdata[i].getMStatus() == 0) {
              m_incorrect++;
            } else {
              m_unanswered++;
            }
          }

          double m_percentCorrect = percentCorrect(m_correct);
          tvCorrect.setText(String.valueOf(m_percentCorrect) + "%");
          // The incorrect figure is derived as total minus correct minus unanswered rather than
          // from m_incorrect; with only three status buckets both give the same count.
          tvIncorrect.setText(String.valueOf(percentIncorrect(m_correct,m_unanswered)) + "%");
          tvUnans.setText(String.valueOf(percentUnanswered(m_unanswered)) + "%");

          TextView result = (TextView) resultView.findViewById(R.id.tvQuizResultMsg);
          // Passing needs strictly more than 75%, so 3 of 4 (75.0) shows the failed message and
          // the passing note.
          if (m_percentCorrect > 75) {
            result.setText(AppState.AppResources.getText(R.string.LBL_QUIZSCR_PASSEDEXAM));
            resultView.findViewById(R.id.txtPassingNote).setVisibility(View.INVISIBLE);
          } else {
            result.setText(AppState.AppResources.getText(R.string.LBL_QUIZSCR_FAILEDEXAM));
            resultView.findViewById(R.id.txtPassingNote).setVisibility(View.VISIBLE);
          }
        } else {

          tvQuestion.setText(ansdata[mQueCount].getMQueText());
          setQuestionNo(mQueCount);

          rgAns.removeAllViews();

          for (int ansCount = 0; ansCount < ansdata[mQueCount].mAnsChoices.length; ansCount++) {
            RadioButton newRadioButton = new RadioButton(
                getApplicationContext());
            newRadioButton.setText(ansdata[mQueCount].mAnsChoices[ansCount]);
            newRadioButton.setTextColor(Color.BLACK);
            newRadioButton.setId(ansCount);
            // A previous selection is restored only for entries that have been answered; an
            // untouched entry is drawn with nothing checked.
            if (ansdata[mQueCount].mStatus != -1
                && ansCount == ansdata[mQueCount].mSelectedAnsPos) {
              newRadioButton.setChecked(true);
            }
            LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            rgAns.addView(newRadioButton, ansCount, lp);
          }
        }
      }
    });

    btnPrev.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // Unlike Next, Previous does not score the question being left.
        mQueCount--;
        // Previous is hidden on the first question so the index cannot go below 0.
        if (mQueCount == 0) {
          btnPrev.setVisibility(View.INVISIBLE);
        }

        tvQuestion.setText(ansdata[mQueCount].getMQueText());
        setQuestionNo(mQueCount);

        rgAns.removeAllViews();

        for (int ansCount = 0; ansCount < ansdata[mQueCount].mAnsChoices.length; ansCount++) {
          RadioButton newRadioButton = new RadioButton(
              getApplicationContext());
          newRadioButton.setText(ansdata[mQueCount].mAnsChoices[ansCount]);
          newRadioButton.setTextColor(Color.BLACK);
          newRadioButton.setId(ansCount);
          if (ansdata[mQueCount].mStatus != -1
              && ansCount == ansdata[mQueCount].mSelectedAnsPos) {
            newRadioButton.setChecked(true);
          }
          LayoutParams lp = new LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          rgAns.addView(newRadioButton, ansCount, lp);
        }
      }
    });
  }

  /**
   * Truncates rather than rounds to two decimals, e.g. 2 of 3 → 6666 → 66.66. Whole numbers are
   * divided, since a double ratio can fall just below the value (57/100 * 10000 = 5699.99…).
   */
  private double convertToPercent(int count){
    return (double)(int)(count*10000L/totalQues)/100;
  }
  
  /**
   * All three percentage helpers share one divisor, totalQues, so the three figures are fractions
   * of the same question count.
   */
  private double percentCorrect(int m_correct) {
    return convertToPercent(m_correct);
  }

  private double percentUnanswered(int m_unanswered) {
    return convertToPercent(m_unanswered);
  }

  private double percentIncorrect(int m_correct, int m_unanswered) {
    return convertToPercent(totalQues - m_correct - m_unanswered);
  }

  /**
   * Shows the 1-based position, e.g. index 2 of 10 reads "(<question label> 3 <of label> 10)" with
   * both labels taken from the localized resources.
   */
  private void setQuestionNo(int currentQueNo) {
    tvqno.setText("("
        + AppState.AppResources.getText(R.string.LBL_QUIZSCR_QUESTION)
        + " "
        + String.valueOf((currentQueNo + 1)) + " "
        + AppState.AppResources.getText(R.string.LBL_QUIZSCR_OF) + " "
        + String.valueOf(totalQues) + ")");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The request code is LanguageSelection's class hashCode, matching startActivityForResult in
    // the menu. Any result other than the back key reports RESULT_NEW_LANGUAGE to the caller and
    // closes the quiz.
    if (requestCode == LanguageSelection.class.hashCode()
        && resultCode == KeyEvent.KEYCODE_BACK) {
      // On the back key code only the launched language screen is closed, and the quiz stays open
      // at its current question.
      finishActivity(requestCode);
    }
    else if (requestCode == LanguageSelection.class.hashCode()) {
      setResult(RESULT_NEW_LANGUAGE);
      finish();
    }
  }

  // Exam menu
  @Override
  public boolean onCreateOptionsMenu(android.view.Menu menu) {
      super.onCreateOptionsMenu(menu);
      CreateMenu(menu);
      return true;
  }
  /**
   * Two items with ids 0 and 1; with qwerty mode on, the letter shortcuts 'a' and 'b' select them.
   */
  private void CreateMenu(Menu menu){
    menu.setQwertyMode(true);

    MenuItem mnuSelectLanguage = menu.add(0, 0, 0,
        AppState.AppResources.getText(R.string.BTN_LANGUAGESCR_SELECTLANGUAGE));
    mnuSelectLanguage.setAlphabeticShortcut('a');
    mnuSelectLanguage.setIcon(R.drawable.sellang);
    mnuSelectLanguage.setOnMenuItemClickListener(new OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        String strAppPackageName = AppState.AppContext.getPackageName();
        Intent i = new Intent();
        i.putExtra("return_to", ContentMenu.class.getName());
        // The target class name is built from the runtime package name, and the "return_to" extra
        // names ContentMenu as the screen the selector should lead back to.
        i.setClassName(strAppPackageName,strAppPackageName+".activities.LanguageSelection");
        // The request code must equal the one onActivityResult compares against, which is why both
        // use LanguageSelection's class hashCode.
        startActivityForResult(i,LanguageSelection.class.hashCode());
        return true;
    }});

    MenuItem mnuReturn = menu.add(0, 1, 1,
        AppState.AppResources.getText(R.string.BTN_RETURN));
    mnuReturn.setAlphabeticShortcut('b');
    mnuReturn.setIcon(R.drawable.video_icon);
    mnuReturn.setOnMenuItemClickListener(new OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Return ends the quiz without setting a result, unlike a language change.
        finish();
        return true;
      }
    });
}
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Re-applies the saved language to the shared resources, using the same "UK" to en-GB mapping
    // as onCreate, so a configuration change handled here keeps the quiz in the chosen language.
    super.onConfigurationChanged(newConfig);
    SharedPreferences settings = getSharedPreferences(AppState.AppPackageName.replace('.', '_') + "_"
        + AppState.AppModule.XmlID, Context.MODE_PRIVATE);
    String languageToLoad = settings.getString("SelectedLanguage", "EN");
    Locale locale; 
    if (languageToLoad.equals("UK"))
    	locale = new Locale("en", "GB");
    else
    	locale = new Locale(languageToLoad.toLowerCase()); 
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    // Unlike onCreate, the display metrics come from the shared resources themselves rather than
    // the base context.
    AppState.AppResources.updateConfiguration(config,
        AppState.AppResources.getDisplayMetrics());
    
   }   
}
