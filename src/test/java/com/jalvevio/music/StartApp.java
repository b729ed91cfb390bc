package com.jalvevio.music;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: runs MainActivity in Robolectric as the launcher starts it and
 * prints what its screen shows. README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        System.out.println("Toolbar: " + text(activity, R.id.toolbar_title));
        System.out.println("Cards: " + text(activity, R.id.txtSchedule) + ", " + text(activity, R.id.txtVideos)
                + ", " + text(activity, R.id.txtContact) + ", " + text(activity, R.id.txtAbout)
                + ", " + text(activity, R.id.txtShare) + ", " + text(activity, R.id.txtRate));
        System.out.println("Radio: " + text(activity, R.id.txtRawRadioName));
        ImageView play = activity.findViewById(R.id.imgRawRadioPlay);
        System.out.println("Button: " + (shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_radio_stop
                ? "STOP" : "PLAY"));
    }

    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
