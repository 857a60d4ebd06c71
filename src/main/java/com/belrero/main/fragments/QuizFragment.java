/*
 * Shows one quiz question at a time as a fragment that reads a shared QuizController. Before its
 * view exists, the app locale is set from a saved language preference so that string resources
 * load in that language. Initialize must supply the controller and question before the view is
 * created, because onCreateView calls RefreshView, which reads both. Choosing an answer records it
 * on the question and advances the controller. It then swaps in either a fragment for the next
 * question or a QuizResults fragment, each pushed on the back stack so that back returns to
 * earlier questions.
 */
package com.belrero.main.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrero.main.R;
import com.belrero.main.framework.AppState;
import com.belrero.main.utilities.QuizController;
import com.belrero.main.utilities.QuizQuestion;

import java.util.Locale;

public class QuizFragment extends Fragment {
    private TextView text;
    private RadioGroup answers;
    private QuizController controller;
    private QuizQuestion mQuestion;
    private TextView lastTime;
    private Button btnBack;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The preferences file name is the package name with dots turned into underscores, then
        // "_" and the module's XmlID.
        SharedPreferences settings = getActivity()
                    .getSharedPreferences(AppState.AppPackageName.replace('.', '_') + "_" + AppState.AppModule.XmlID, Context.MODE_PRIVATE);

        String languageToLoad  = settings.getString("SelectedLanguage", "EN");

        Locale locale;

        // "UK" maps to English with the GB country; any other code is lowercased and used as a
        // bare language, for example "FR" becomes "fr".
        if (languageToLoad.equals("UK")){
            locale = new Locale("en", "GB");
        }
        else {
            locale = new Locale(languageToLoad.toLowerCase());
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updating the shared resources makes later resource lookups, such as the last-time
        // labels, use the chosen locale.
        AppState.AppResources.updateConfiguration(config, AppState.AppResources.getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz, container, false);
        text = (TextView) view.findViewById(R.id.quiz_question_text);
        answers = (RadioGroup) view.findViewById(R.id.rg_quiz_responses);
        lastTime = (TextView) view.findViewById(R.id.last_time);
        btnBack = (Button) view.findViewById(R.id.btn_quiz_back);
        RefreshView();
        return view;
    }

    /**
     * Call this before the fragment's view is created, since RefreshView dereferences both values.
     */
    public void Initialize(QuizController c, QuizQuestion q){
        controller = c;
        mQuestion = q;
        Log.v("QuizFragment", "Was Answered Correctly:  " + mQuestion.AnsweredCorrectly());
    }

    /**
     * Does nothing until a question is set, so a fragment without Initialize shows an empty
     * layout.
     */
    public void RefreshView(){
        if (mQuestion != null) {
            text.setText(mQuestion.Text());

            // The back button is hidden on question 0, where there is no earlier question to
            // return to.
            if (controller.CurrentQuizNumber() > 0) {
                btnBack.setVisibility(View.VISIBLE);
            }
            else{
                btnBack.setVisibility(View.INVISIBLE);
            }

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });


            // AnsweredCorrectly returns a nullable flag: null means not yet answered and hides the
            // label, true shows it in green, and false shows the incorrect text in red.
            if (mQuestion.AnsweredCorrectly() == null) {
                lastTime.setText(R.string.LBL_QUIZSCR_CORRECT_LAST_TIME);
                lastTime.setVisibility(View.INVISIBLE);
                lastTime.setTextColor(Color.RED);
            } else
            if (mQuestion.AnsweredCorrectly()){
                lastTime.setText(R.string.LBL_QUIZSCR_CORRECT_LAST_TIME);
                lastTime.setVisibility(View.VISIBLE);
                lastTime.setTextColor(Color.GREEN);
            } else if (mQuestion.AnsweredCorrectly() == false){
                lastTime.setText(R.string.LBL_QUIZSCR_INCORRECT_LAST_TIME);
                lastTime.setVisibility(View.VISIBLE);
                lastTime.setTextColor(Color.RED);
            }

            for (int i = 0; i < mQuestion.NumberOfAnswers(); i++){
                final RadioButton button = new RadioButton(getActivity());
                button.setText(mQuestion.GetResponseAtIndex(i).Text());
                // The view id is the response index, so the click handler can pass getId straight
                // to ChooseResponse.
                button.setId(i);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mQuestion.ChooseResponse(button.getId());
                        // Next returns false when there is no further question, and the results
                        // screen is then shown instead.
                        if (controller.Next()){
                            QuizFragment newFrag = new QuizFragment();
                            newFrag.Initialize(controller, controller.CurrentQuestion());
                            // The back stack entry is named after the entry count before the push,
                            // so the first pushed entry is "0".
                            getFragmentManager().beginTransaction().replace(R.id.content_frame, newFrag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                                .addToBackStack(Integer.toString(getFragmentManager().getBackStackEntryCount())).commit();
                        }
                        else{
                            QuizResults newFrag = new QuizResults();
                            newFrag.Initialize(controller);
                            newFrag.RefreshView();
                            getFragmentManager().beginTransaction().replace(R.id.content_frame, newFrag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                                .addToBackStack(Integer.toString(getFragmentManager().getBackStackEntryCount())).commit();
                        }
                    }
                });
                answers.addView(button);
            }
        }
    }

    /**
     * Delegates to the controller; the result of Prev tells the caller whether it moved back.
     */
    public boolean Back(){
        return controller.Prev();
    }
}
