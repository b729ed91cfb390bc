package com.jalvevio.music;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: runs MainActivity in Robolectric as the launcher starts it and
 * prints what its screen shows. README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = MainActivityTest.launch(MainActivityTest.LAUNCHER, null);
        System.out.println("Toolbar: " + text(activity, R.id.toolbar_title));
        System.out.println("Cards: " + text(activity, R.id.txtSchedule) + ", " + text(activity, R.id.txtVideos)
                + ", " + text(activity, R.id.txtContact) + ", " + text(activity, R.id.txtAbout)
                + ", " + text(activity, R.id.txtShare) + ", " + text(activity, R.id.txtRate));
        System.out.println("Radio: " + text(activity, R.id.txtRawRadioName));
        System.out.println("Button: " + (MainActivityTest.icon(activity) == R.drawable.ic_radio_stop ? "STOP" : "PLAY"));
    }

    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
