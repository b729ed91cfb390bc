/*
 * Info screen titled Videos, showing the videos_text string resource.
 */
package com.jalvevio.music;

public class VideosActivity extends InfoActivity {

    public VideosActivity() {
        super("Videos", R.string.videos_text);
    }
}
