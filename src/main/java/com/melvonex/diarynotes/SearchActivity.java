/*
 * Activity that searches diary entries and shows the matches in a single-column RecyclerView.
 * onCreate applies the saved theme, sends an analytics event, shows a landing image and sets up
 * the toolbar. onCreateOptionsMenu inflates a SearchView, recolours its text for the theme and
 * registers this activity as the query listener. Each submitted query rebuilds allItems from
 * DatabaseHandler.getDiarySearch, attaches a fresh adapter, and shows or hides the landing views
 * depending on whether anything matched. Typing without submitting changes nothing.
 */
package com.melvonex.diarynotes;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own SearchView listener, so results are refreshed only from onQueryTextSubmit.
 */
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    SearchContentRecyclerViewAdapter adapter=null;
    DatabaseHandler db;
    RecyclerView diarycontent;
    private GridLayoutManager layoutManager;
    private Toolbar toolbarsearch;
    /**
     * One list reused for every search; it is cleared at the start of each submit before new rows
     * are added.
     */
    List<Object> allItems=new ArrayList<>();
    ImageView landingimage;
    TextView landingtext;
    /**
     * Saved theme resource, kept so the SearchView text colour can follow it when the menu is
     * built after onCreate.
     */
    int themeint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
         themeint = sp.getInt("theme", R.style.colorTheme2);
        setTheme(themeint);
        setContentView(R.layout.activity_search);

        // Any exception from analytics is caught and ignored, so screen setup continues even if
        // logging fails.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Search");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SearchActivity");
            mFirebaseAnalytics.logEvent("Life_Search", bundle);
        }
        catch (Exception e){

        }
        db = new DatabaseHandler(this);


        diarycontent=findViewById(R.id.diarycontent);
        toolbarsearch=findViewById(R.id.toolbarsearch);
        landingimage=findViewById(R.id.landingimage);
        landingtext=findViewById(R.id.landingtext);

        // Before the first search the landing image and text are shown; a search with no matches
        // later swaps in a different image and message.
        landingimage.setVisibility(View.VISIBLE);
        landingtext.setVisibility(View.VISIBLE);
        landingimage.setImageResource(R.drawable.searchdiaryend);

        setSupportActionBar(toolbarsearch);
        toolbarsearch.setTitleTextColor(getResources().getColor(android.R.color.holo_red_dark));
        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.search));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchManager searchManager =(SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView=(SearchView)menu.findItem(R.id.search_user).getActionView();

        changeSearchViewTextColor(searchView);
        // Expands the SearchView at once instead of showing only its icon, so the user can type
        // straight away.
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(this);
        return true;
    }
    /**
     * Walks the view tree recursively: each TextView gets black text and hint for colorTheme1 or
     * imageTheme4 and white otherwise, each ViewGroup passes the call to its children, and any
     * other view is left as it is.
     */
    private void changeSearchViewTextColor(View view) {
        if (view != null) {
            if (view instanceof TextView) {
                if(themeint==R.style.colorTheme1||themeint==R.style.imageTheme4) {
                    ((TextView) view).setTextColor(Color.BLACK);
                    ((TextView) view).setHintTextColor(Color.BLACK);
                }else {
                    ((TextView) view).setTextColor(Color.WHITE);
                    ((TextView) view).setHintTextColor(Color.WHITE);
                }
                return;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    changeSearchViewTextColor(viewGroup.getChildAt(i));
                }
            }
        }
    }



        @Override
        public boolean onQueryTextSubmit(String query) {



            allItems.clear();
            // Each Diary found becomes one ItemObjectNotes row, in the order the database returns
            // them.
            List<Diary> diarysearch=db.getDiarySearch(query);
            for(Diary cn : diarysearch) {
                List mediaitems = new ArrayList<>();
                // Media is stored as one string joined by ", ". For example "a.jpg, b.jpg" splits
                // into two entries, while null or an empty string leaves an empty list.
                if(cn.getMediacontent() != null && !cn.getMediacontent().equals(""))
                    mediaitems = Arrays.asList(cn.getMediacontent().split(", "));


                allItems.add(new ItemObjectNotes(cn.getID(), cn.getCreated(), cn.getDiarytime(),cn.getTextcontent(), mediaitems));
            }

            // A new layout manager and adapter are built on every submit over the same allItems
            // list.
            layoutManager=new GridLayoutManager(this,1);
            adapter=new SearchContentRecyclerViewAdapter(this,allItems);
            diarycontent.setHasFixedSize(true);
            diarycontent.setLayoutManager(layoutManager);
            diarycontent.setAdapter(adapter);

            // No matches brings back the landing views with the no-match message and image; any
            // match hides them so the list is visible.
            if(allItems.size()==0) {
                landingimage.setVisibility(View.VISIBLE);
                landingtext.setVisibility(View.VISIBLE);
                landingtext.setText(getString(R.string.no_matching_journal));
                landingimage.setImageResource(R.drawable.searchdiary);
            }else {
                landingimage.setVisibility(View.INVISIBLE);
                landingtext.setVisibility(View.INVISIBLE);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar up arrow behaves the same as the system Back button.
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
