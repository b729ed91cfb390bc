/*
 * Subclasses pass a fixed title and a string resource id through the package-private constructor,
 * and onCreate does the rest. It inflates activity_info, puts the title on the toolbar's own
 * TextView in the Roboto asset font and turns off the action bar's built-in title, so the title
 * isn't drawn twice.
 */
package com.jalvevio.music;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * A screen of one text under a titled toolbar whose up arrow finishes it: Videos, Contact and
 * About.
 */
public abstract class InfoActivity extends AppCompatActivity {

    private final String title;
    /**
     * A string resource id, not text; setText(int) resolves it.
     */
    private final int body;

    InfoActivity(String title, int body) {
        this.title = title;
        this.body = body;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "roboto.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView Title = toolbar.findViewById(R.id.toolbar_title);
        Title.setTypeface(custom_font);
        Title.setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.txtBody)).setText(body);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the screen, and the item still goes on to super, whose result
            // is returned.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
