/*
 * Shows the score from a QuizController after the last question and lets the user send it, with
 * their name and email, to a web service. RefreshView computes the percentage and the pass or fail
 * label, and ResetQuiz rewinds the controller and shows the first question again. The send button
 * validates the form on the UI thread. A worker thread then builds an encoded GET URL, fetches the
 * reply through PostData, parses it as JSON and reports the outcome in a toast. The worker keeps
 * the reply in the volatile data field and runs its own message loop so that toasts can be shown
 * from it.
 */
package com.belrero.main.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrero.main.R;
import com.belrero.main.utilities.QuizController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizResults extends Fragment {
    private TextView result;
    private TextView percentage;
    private Button reset;
    private QuizController controller;
    private TextView firstname;
    private TextView lastname;
    private TextView email;
    private Button sendresults;
    private Toast toast;
    /**
     * The reply body from the last send, or null after a failed request; the worker thread writes
     * it and reads it back.
     */
    private volatile String data = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quiz_results, container, false);
        result = (TextView)view.findViewById(R.id.quiz_results_text);
        percentage = (TextView)view.findViewById(R.id.quiz_results_percent);
        reset = (Button)view.findViewById(R.id.quiz_reset_button);
        firstname = (TextView)view.findViewById(R.id.quiz_first_name);
        lastname = (TextView)view.findViewById(R.id.quiz_last_name);
        email = (EditText)view.findViewById(R.id.quiz_email_address);

        sendresults = view.findViewById(R.id.btn_submit_quiz_results);

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetQuiz();
            }
        });
        // The button listener must be attached here, after sendresults and the form fields are
        // looked up.
        initiateButton();
        RefreshView();
        return view;
    }

    /**
     * Must be called before RefreshView or any button use, since every score method reads the
     * controller.
     */
    public void Initialize(QuizController c){
        controller = c;
    }

    /**
     * The cast to float comes before the division, so 7 correct of 10 gives 70.0 rather than
     * integer 0 times 100.
     */
    private float PercentageCorrect(){
        return (float)controller.NumberCorrect() / controller.TotalQuestions() * 100 ;
    }

    public void RefreshView(){
        // QuizFragment calls RefreshView before this fragment has a view, so the null check skips
        // that call; onCreateView repeats it once the views exist.
        if (result != null) {
            // The pass threshold is strictly above 75, so exactly 75.00 shows the failed label.
            if (PercentageCorrect() > 75) {
                result.setText(R.string.LBL_QUIZSCR_PASSEDEXAM);
            } else {
                result.setText(R.string.LBL_QUIZSCR_FAILEDEXAM);
            }
            // Formats to two decimals, so 70.0 becomes "70.00%".
            String t = String.format("%.02f", PercentageCorrect()) + "%";
            Log.v("QuizResult", t);
            if (percentage != null) {
                percentage.setText(t);
            }
        }
    }

    /**
     * Rewinds the controller first so that CurrentQuestion returns the opening question for the
     * new fragment.
     */
    public void ResetQuiz(){
        controller.First();
        QuizFragment newFrag = new QuizFragment();
        newFrag.Initialize(controller, controller.CurrentQuestion());
        getFragmentManager().beginTransaction().replace(R.id.content_frame, newFrag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .addToBackStack(Integer.toString(getFragmentManager().getBackStackEntryCount())).commit();
        // Requests a pop of every back stack entry after queuing the replace transaction.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private String getResultsURL(String fn, String ln, String em, String score){
        String URL = "https://quizmail.example/emailservice/email.php?";
        try {
            // Each value is URL-encoded as UTF-8, so a space becomes "+" and "@" becomes "%40".
            return URL + "first=" + URLEncoder.encode(fn, "UTF-8") + "&last=" + URLEncoder.encode(ln, "UTF-8")
                    + "&email=" + URLEncoder.encode(em, "UTF-8") + "&score=" + URLEncoder.encode(score, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding is unavailable, the raw values are joined unencoded.
            return URL + "first=" + fn + "&last=" + ln + "&email=" + em + "&score=" + score;
        }
    }

    private void initiateButton(){
        sendresults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String m = email.getText().toString();

                // The checks run in order (first name, last name, email), and only the first empty
                // field is reported.
                if (firstname.getText().toString().length() < 1) {
                    showMessage("Enter First Name!");
                } else if (lastname.getText().toString().length() < 1) {
                    showMessage("Enter Last Name!");
                } else if (m.length() < 1) {
                    showMessage("Enter Email!");
                } else {

                    // The request runs on a separate thread because the network call blocks.
                    Thread thread = new Thread(){
                        @Override
                        public void run() {
                            String m = email.getText().toString();
                            Log.v("QuizResults", "Email is:  " + m);
                            String url = getResultsURL(firstname.getText().toString(), lastname.getText().toString(), m, String.format("%.02f", PercentageCorrect()));
                            data = PostData(url);

                            // Toast needs a Looper on the calling thread, so this worker prepares
                            // one, and the Handler created next is bound to it.
                            Looper.prepare();
                            // The loop ends once the toast has had time to show and hide.
                            final Looper looper = Looper.myLooper();
                            // After 5000 ms the loop quits, which lets Looper.loop return and the
                            // thread end.
                            new Handler().postDelayed(new Runnable() {
                                public void run() { looper.quit(); }
                            }, 5000);

                            if (data != null) {
                                Log.v("QuizResults", "Data returned is:  " + data);
                                try{
                                    JSONObject responseObj = new JSONObject(data);
                                    // A case-insensitive "success" status shows the confirmation;
                                    // any other status shows the server's "error" text.
                                    if (responseObj.getString("status").equalsIgnoreCase("success")){
                                        showMessage("Your results have been sent to " + email.getText().toString());
                                    }
                                    else{
                                        String message = responseObj.getString("error");
                                        showMessage(message);
                                    }
                                }
                                catch(JSONException jEx){
                                    showMessage("Unknown Error. Email may have failed to send.");
                                }
                            } else {
                                showMessage("No response from server. Please try again later.");
                            }
                            // This runs the thread's message loop so the queued toast can be
                            // shown, until the quit posted above.
                            Looper.loop();
                        }
                    };
                    thread.start();
                }
            }
        });
    }

    /**
     * Sends a GET request and returns the whole response body, or null if any exception occurs;
     * the connection is disconnected in every case.
     */
    private String PostData(String url1){
        String response = null;
        Log.d("License PostData()", "url: " + url1);
        HttpURLConnection conn = null;
        try{
          URL myFileUrl = new URL(url1);
          conn = (HttpURLConnection)myFileUrl.openConnection();
          conn.setDoInput(true);
          conn.setDoOutput(false);
          conn.setRequestMethod("GET");
          conn.connect();

          response = convertStreamToString(conn.getInputStream());
        }catch(SocketException ex){
            ex.printStackTrace();
        }catch(IOException ex){
            ex.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            if (conn != null) conn.disconnect();
        }

        return response;
    }

    /**
     * Reads line by line and appends "\n" after each line, so a body "a\r\nb" becomes "a\nb\n";
     * the reader uses the platform default charset.
     */
    public static String convertStreamToString(InputStream is)
            throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        is.close();

        return sb.toString();
    }

    /**
     * Keeps the latest toast in a field and shows it briefly; it is called from both the UI thread
     * and the worker thread.
     */
    private void showMessage(String message){
    toast = Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT);
    toast.show();
    }
}
