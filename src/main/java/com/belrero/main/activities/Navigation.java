package com.belrero.main.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belrero.main.R;
import com.belrero.main.fragments.AboutScreenFragment;
import com.belrero.main.fragments.QuizFragment;
import com.belrero.main.fragments.UpgradeAppFragment;
import com.belrero.main.fragments.video_list;
import com.belrero.main.framework.AppState;
import com.belrero.main.framework.ContentItem;
import com.belrero.main.framework.VideoListAdapter;
import com.belrero.main.utilities.IabHelper;
import com.belrero.main.utilities.QuizController;
import com.belrero.main.utilities.QuizQuestion;

import java.util.ArrayList;
import java.util.Locale;

//    Navigation Class -
//    This class handles all the UI operations and displays the nav bar
public class Navigation extends AppCompatActivity {

    // In-App-Purchase Reference Fields
    private IabHelper mHelper;
    public static final String ITEM_SKU = "verpremium";

    private Menu mMenu;
    private String[] mContentOptions;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navdrawer);
        setTitle(AppState.AppModule.getName());

        //..initialize stuff
        mDrawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // The device locale is updated before the adapter is built and the first fragment is
        // selected.
        updateDeviceConfig();
        //...we first get the nav options so they are available for life of this Activity
        mContentOptions = getMenuOptions();
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.drawer_list_item, mContentOptions);
        //...Set the adapter...
        mDrawerList.setAdapter(aa);
        //...object the implements the OnItemClickListener...
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // When the drawer closes, the title goes back to mTitle, the last value passed to
        // setTitle. While it is open, the module name is shown.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(mTitle);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(AppState.AppModule.getName());
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        //...restore the previously selected item, or the first one if it is out of range
        if (AppState.FragChoice >= mContentOptions.length) {
            selectItem(0);
        } else {
            selectItem(AppState.FragChoice);
        }

    }

    // Need to update the drawer if there's a language change...
    public void updateDrawer() {
        // Get the new module language menu options.
       mContentOptions = getMenuOptions();
        // Update the ListView
       mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // A new adapter is built because mContentOptions now refers to a new array.
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.drawer_list_item, mContentOptions);
        //...Set the adapter...
       mDrawerList.setAdapter(aa);

    }


    // Forwards activity results to the fragment in the content frame
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If there is a fragment in the frame
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            // Tell it to handle the result as well
            ((UpgradeAppFragment) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's open or closed state once the activity has
        // been restored.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle needs the new configuration to keep its indicator correct after a change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    // Create the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // When the drawer toggle handles the item, the home press is used to open or close the
        // drawer and nothing else here runs.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {

                // the home button was pressed
                case android.R.id.home:
                    getSupportFragmentManager().popBackStack();
                    return result;
                // there was a request to change the language
                case R.id.action_settings:
                    Intent i = new Intent(this, LanguageSelection.class);
                    // Tells LanguageSelection which activity to return to after a language is
                    // chosen.
                    i.putExtra("return_to", Navigation.class.getName());
                    startActivity(i);
                    break;
                default:
                    break;
            }
            // The settings case falls through to here, so the superclass still gets the item after
            // LanguageSelection is started.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // This function places the right type of fragment in the FrameLayout
    // based on which item was selected on the nav drawer.
    private void selectItem(int position) {
        // This clears the whole back stack before the new fragment goes in, so Back after a drawer
        // choice never returns to an earlier drawer choice.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // If it's one of the content options...
        // Get the arraylist of content from our appstate object...
        ArrayList<ContentItem> mainContent = AppState.AppModule.MainContentItem.getChildren();
        // If our selection resides within the list of content items...
        if (position < mainContent.size()) {
            video_list newFragment = video_list.newInstance(mContentOptions[position]);
            VideoListAdapter cla = new VideoListAdapter(this, mainContent.get(position).getChildren(), new Handler());
            newFragment.setListAdapter(cla);
            insertFragment(newFragment);
            // If the Quiz has just been selected and it's found in the options...
        } else if (QuizEnabled() && position == mainContent.size()) {
            // Initialize Quiz data
            QuizController qC = new QuizController();
            qC.InitializeQuiz();
            // Get the necessary parts to pass to the Fragment Initializer..
            QuizQuestion q = qC.CurrentQuestion();
            QuizFragment quizFrag = new QuizFragment();
            quizFrag.Initialize(qC, q);
            // Set the correct Activity title...
            setTitle(mContentOptions[position]);

            // Replace the old fragment...
            insertFragment(quizFrag);
            // If the upgrade option was selected...
        } else if (mContentOptions[position].equals(getString(R.string.upgrade))) {
            UpgradeAppFragment upgradeFrag = new UpgradeAppFragment();
            setTitle(mContentOptions[position]);
            insertFragment(upgradeFrag);
            // Else, the only option that is left is the about screeen...
        } else {
            AboutScreenFragment aboutFrag = new AboutScreenFragment();
            setTitle(mContentOptions[position]);

            insertFragment(aboutFrag);

        }
        //..Highlight the selected item...
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);

    }

    // ListView item listener for the menu items...
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view,
                                int position, long id) {
            // The position is saved only after the fragment has been placed, and onCreate reads it
            // back to restore the selection.
            selectItem(position);

            // Save our place.
            AppState.FragChoice = position;
        }

    }

    // Overridden back button behavior.  This had to be done in order to
    // enable navigation between fragments not in the backstack.
    @Override
    public void onBackPressed() {

        //...check whether there is anything on the back stack...
        int sCount = getFragmentManager().getBackStackEntryCount();
        // With an empty back stack, Back closes the activity rather than going to an earlier
        // drawer choice.
        if (sCount > 0){
            Log.v("Navigation", "Number of items on stack: "+sCount);
            getFragmentManager().popBackStack();

            // Check the type of fragment and perform appropriate actions
            // This is on the condition that there are multiple page views in a single fragment.
            Fragment frag = getFragmentManager().findFragmentById(R.id.content_frame);
            if (frag instanceof video_list) {
                Log.v("Navigation", "Setting title to:  " + ((video_list) frag).getTitle());
                setTitle(((video_list) frag).getTitle());
            } else if (frag instanceof QuizFragment) {
                ((QuizFragment) frag).Back();
            }
        }else{
            finish();
        }

    }


    @Override
    public void setTitle(CharSequence title) {
        // mTitle is kept so the drawer's close callback can put this title back.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    // Returns the menu options(menu items and sub-menu items)
    // for the selected PageModule.
    private String[] getMenuOptions() {
        Log.v("Navigation", "getting menu options...");
        // The array holds every module content label, then the quiz entry when the quiz is
        // enabled, then About and Upgrade last. For example, 3 content items with the quiz enabled
        // give 6 slots: 0 to 2 are labels, 3 is Quiz, 4 is About and 5 is Upgrade.
        int arraySize = 2;

        // Get the list of content items from the selected module
        ArrayList<ContentItem> main = AppState.AppModule.MainContentItem.getChildren();

        // If the quiz is available...
        arraySize += main.size();
        if (QuizEnabled()) {
            arraySize++;
        }

        // Add all of the static menu options (same for every module)
        String[] resultStrings = new String[arraySize];
        for (int i = 0; i < main.size(); i++) {
            resultStrings[i] = main.get(i).getLabel();
        }
        // Upgrade and About are placed from the end, so their slots stay fixed however many
        // content items there are. With no content items and the quiz enabled, the array is Quiz,
        // About, Upgrade.
        resultStrings[arraySize - 1] = getString(R.string.upgrade);
        resultStrings[arraySize - 2] = getString(R.string.BTN_CONTENTSCR_ABOUT);

        // The quiz slot is filled only when it was counted above, so no slot is left null.
        if (QuizEnabled()) {
            resultStrings[arraySize - 3] = getString(R.string.BTN_CONTENTSCR_QUIZ);

        }

        return resultStrings;
    }
    // Returns whether the quiz is shown to the user.
    // The module's quiz flags are read, but the quiz is currently always available.
    private boolean QuizEnabled() {
        AppState.AppModule.SelectedLanguage.QuizEnabled.booleanValue();
        AppState.AppModule.getQuizResourceID();
        // If it is NOT Premium Module
        if (!AppState.AppModule.IsPremuim) {
            AppState.AppModule.IsPrePurchased.booleanValue();
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        Toast.makeText(this, "Activity Resumed", Toast.LENGTH_SHORT).show();

    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();

        // very important:
        if (mHelper != null) {
            // The helper is set to null after dispose, so a later call skips it.
            mHelper.dispose();
            mHelper = null;
        }
    }

    //Updates the device language configuration to match what the user has selected.
    public void updateDeviceConfig() {
        // Set the configuration to what the customer chose in the Language Selection Screen
        Locale locale = AppState.AppModule.SelectedLanguage.getLocale();

        // This also changes the JVM default locale, which affects locale-based formatting
        // everywhere in the process.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        AppState.AppResources.updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    // Replaces the fragment in the contentFrame with the fragment passed in
    private void insertFragment(Fragment fragment){
        FragmentManager fragmentManager = getFragmentManager();
        // The replace is not added to the back stack, so Back does not undo it.
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.content_frame, fragment)
                .commit();
    }
}
