/*
 * Info screen titled About, showing the about_text string resource.
 */
package com.jalvevio.music;

public class AboutActivity extends InfoActivity {

    public AboutActivity() {
        super("About", R.string.about_text);
    }
}
