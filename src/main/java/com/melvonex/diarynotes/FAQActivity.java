/*
 * Shows a help screen with a fixed list of how-to video links. It applies the saved theme before
 * inflating the layout, sets up a toolbar with an up button, and renders the HTML into a TextView
 * whose links open on tap. Four branches pick between the newer and older HTML parsing call and
 * between dark and other themes. For dark themes each entry gets a fixed font color; otherwise the
 * text is the same in every branch.
 */
package com.melvonex.diarynotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class FAQActivity extends AppCompatActivity {

    private TextView faqtext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences myPrefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The theme defaults to colorTheme2 here. It must be set before setContentView so the
        // layout is inflated with it.
        int mytheme = myPrefs.getInt("theme", R.style.colorTheme2);
        setTheme(mytheme);
        setContentView(R.layout.activity_faq);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The action bar is not null here because the toolbar was installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.frequently_asked));

        faqtext = findViewById(R.id.faqtext);
        // Without LinkMovementMethod the anchors would still look like links but would not respond
        // to taps.
        faqtext.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "";

        // Html.fromHtml with a flags argument exists only from API 24, so older devices use the
        // one-argument form further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For the dark theme a font tag with a fixed color is wrapped around each link entry.
            if (mytheme == R.style.DarkTheme) {
                text = "<h2>Frequently Asked Questions</h2><br>" + "<p>Note : Please watch the FAQ solution youtube videos in portrait full screen.</p><br>" +
                        "<p><font color='#AAB7C8'><a href='https://www.youtube.com/watch?v=1KxuP0miAsI'>\u29BE How to create a note and add photos to it</a></p><br>" +
                        "<p><font color='#AAB7C8'><a href='https://www.youtube.com/watch?v=fJD-c7MSJb8'>\u29BE How to remove ads</a></p><br>" +
                        "<p><font color='#AAB7C8'><a href='https://www.youtube.com/watch?v=wf89HfhEapU'>\u29BE How to enable Passcode</a></p><br>" +
                        "<p><font color='#AAB7C8'><a href='https://www.youtube.com/watch?v=DVrtP8FQSU8'>\u29BE How to sign in and sync data</a></p><br>" +
                        "<p><font color='#AAB7C8'><a href='https://www.youtube.com/watch?v=NZru77TpVR8'>\u29BE How to recover data if you Forget Passcode</a></p>";
                // Compact mode separates block elements such as the headings and paragraphs with
                // single line breaks.
                faqtext.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                text = "<h2>Frequently Asked Questions</h2><br>" + "<p>Note : Please watch the FAQ solution youtube videos in portrait full screen.</p><br>" +
                        "<p><a href='https://www.youtube.com/watch?v=1KxuP0miAsI'>\u29BE How to create a note and add photos to it</a></p><br>" +
                        "<p><a href='https://www.youtube.com/watch?v=fJD-c7MSJb8'>\u29BE How to remove ads</a></p><br>" +
                        "<p><a href='https://www.youtube.com/watch?v=wf89HfhEapU'>\u29BE How to enable Passcode</a></p><br>" +
                        "<p><a href='https://www.youtube.com/watch?v=DVrtP8FQSU8'>\u29BE How to sign in and sync data</a></p><br>" +
                        "<p><a href='https://www.youtube.com/watch?v=NZru77TpVR8'>\u29BE How to recover data if you Forget Passcode</a></p>";
                faqtext.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            }

        } else {
            if (mytheme == R.style.DarkTheme) {
                text = "<h2>Frequently Asked Questions</h2><br>" + "<p>Note : Please watch the FAQ solution youtube videos in portrait full screen.</p><br>" +
                        "<p><font color='#AAB7C8'><a href='https://www.youtube.com/watch?v=1KxuP0miAsI'>\u29BE How to create a note and add photos to it</a></p><br>" +
                        "<p><font color='#AAB7C8'><a href='https://www.youtube.com/watch?v=fJD-c7MSJb8'>\u29BE How to remove ads</a></p><br>" +
                        "<p><font color='#AAB7C8'><a href='https://www.youtube.com/watch?v=wf89HfhEapU'>\u29BE How to enable Passcode</a></p><br>" +
                        "<p><font color='#AAB7C8'><a href='https://www.youtube.com/watch?v=DVrtP8FQSU8'>\u29BE How to sign in and sync data</a></p><br>" +
                        "<p><font color='#AAB7C8'><a href='https://www.youtube.com/watch?v=NZru77TpVR8'>\u29BE How to recover data if you Forget Passcode</a></p>";

                // The one-argument parsing call used on older API levels.
                faqtext.setText(Html.fromHtml(text));
            } else {
                text = "<h2>Frequently Asked Questions</h2><br>" + "<p>Note : Please watch the FAQ solution youtube videos in portrait full screen.</p><br>" +
                        "<p><a href='https://www.youtube.com/watch?v=1KxuP0miAsI'>\u29BE How to create a note and add photos to it</a></p><br>" +
                        "<p><a href='https://www.youtube.com/watch?v=fJD-c7MSJb8'>\u29BE How to remove ads</a></p><br>" +
                        "<p><a href='https://www.youtube.com/watch?v=wf89HfhEapU'>\u29BE How to enable Passcode</a></p><br>" +
                        "<p><a href='https://www.youtube.com/watch?v=DVrtP8FQSU8'>\u29BE How to sign in and sync data</a></p><br>" +
                        "<p><a href='https://www.youtube.com/watch?v=NZru77TpVR8'>\u29BE How to recover data if you Forget Passcode</a></p>";

                faqtext.setText(Html.fromHtml(text));
            }
        }


    }

    /**
     * The toolbar's up arrow acts like the back button; any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
