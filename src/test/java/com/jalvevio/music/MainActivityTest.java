/*
 * Robolectric checks of the main screen. launch builds MainActivity through its full startup, with
 * an optional saved Bundle, and icon reads which drawable resource the radio button shows. The
 * radio status is kept in the static MusicConstants.PLAYER_STATUS, which outlives every activity,
 * so each test first resets it to stop. The screen must show the stop icon when any of three
 * sources says the radio is busy: a saved Bundle, a notification intent or the static field.
 */
package com.jalvevio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvevio.music.radio.MusicConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen as the launcher starts it: its cards, its radio icon and the status it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same action and category the home-screen launcher sends; RadioTest and StartApp reuse
     * it.
     */
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /**
     * PLAYER_STATUS is static, so without this reset a status set by an earlier test, such as the
     * playing status a tap leaves, would carry into the next launch.
     */
    @Before
    public void stopped() {
        MusicConstants.PLAYER_STATUS = MusicConstants.STATUS_STOP;
    }

    static MainActivity launch(Intent intent, Bundle saved) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // setup runs create, start, post-create, resume and visible. The overload that takes a
        // Bundle also restores instance state, as Android does when it recreates a screen.
        return (saved == null ? controller.setup() : controller.setup(saved)).get();
    }

    static int icon(Activity activity) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the check
        // compares resource ids, not pixels.
        return shadowOf(((ImageView) activity.findViewById(R.id.imgRawRadioPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithSixCardsAt40PercentOfTheWidthAndTheRightRadioIcon() {
        MainActivity activity = launch(LAUNCHER, null);
        // The cast truncates the expected width; a 321 px display gives 321 / 2.5 = 128.4, so 128.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels / 2.5);
        for (int id : new int[]{R.id.layoutSchedule, R.id.layoutVideos, R.id.layoutContact,
                R.id.layoutAbout, R.id.layoutShare, R.id.layoutRate}) {
            assertEquals(width, activity.findViewById(id).getWidth());
        }
        assertEquals("Schedule", ((TextView) activity.findViewById(R.id.txtSchedule)).getText().toString());
        assertEquals(R.drawable.ic_radio_play, icon(activity));

        // A launch from the notification carries the playing command and the radio id, and the
        // icon is stop even though PLAYER_STATUS is still stop.
        Intent fromNotification = new Intent(LAUNCHER).putExtra("command", MusicConstants.STATUS_PLAYING)
                .putExtra("radio_id", MusicConstants.RADIO_ID);
        assertEquals(R.drawable.ic_radio_stop, icon(launch(fromNotification, null)));

        // The third source: the static field alone.
        MusicConstants.PLAYER_STATUS = MusicConstants.STATUS_PLAYING;
        assertEquals(R.drawable.ic_radio_stop, icon(launch(LAUNCHER, null)));
    }

    @Test
    public void keepsThePlayingStatusAcrossRecreationAndScreens() {
        Bundle saved = new Bundle();
        // A saved connecting status also shows stop, so connecting counts as busy.
        saved.putString("player_status", MusicConstants.STATUS_CONNECTING);
        assertEquals(R.drawable.ic_radio_stop, icon(launch(LAUNCHER, saved)));

        // After destroy, a status broadcast must leave the old screen's views untouched, so the
        // connecting label stays GONE.
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().destroy();
        LocalBroadcastManager.getInstance(gone.get()).sendBroadcastSync(
                new Intent("sendMessage").putExtra("command", MusicConstants.STATUS_CONNECTING));
        assertEquals(View.GONE, gone.get().findViewById(R.id.txtRawRadioConnecting).getVisibility());

        // A tap on a fresh screen sets the static status to playing at once, with no service run,
        // and the next launch reads it.
        Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().get()
                .findViewById(R.id.imgRawRadioPlay).performClick();
        assertEquals(MusicConstants.STATUS_PLAYING, MusicConstants.PLAYER_STATUS);
        assertEquals(R.drawable.ic_radio_stop, icon(launch(LAUNCHER, null)));
    }

    @Test
    public void playWhileOfflineAsksToConnect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline: the tap must show the toast and start no service.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(LAUNCHER, null).findViewById(R.id.imgRawRadioPlay).performClick();
        assertEquals("Please connect to internet for listen TooHotRadio", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void shareCardOffersTheAppThroughAChooser() {
        MainActivity activity = launch(LAUNCHER, null);
        activity.findViewById(R.id.layoutShare).performClick();
        // The share card starts a chooser that wraps an ACTION_SEND intent; its text ends with the
        // app's package query.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share App", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.jalvevio.music"));
    }

    @Test
    public void rateCardOpensThePlayStoreOnlyWhereItIsInstalled() {
        MainActivity activity = launch(LAUNCHER, null);
        activity.findViewById(R.id.layoutRate).performClick();
        // Robolectric's package manager starts without the store package, so the first tap only
        // shows the toast and opens nothing.
        assertEquals("Please install Play Store app to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Once the store package is registered, the same tap opens the store's details page for
        // this app's package.
        shadowOf(activity.getPackageManager()).installPackage(store);
        activity.findViewById(R.id.layoutRate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.jalvevio.music", rate.getDataString());
    }

    @Test
    public void cardsOpenTheirScreensWhichFinishOnTheUpArrow() {
        MainActivity activity = launch(LAUNCHER, null);
        int[] cards = {R.id.layoutSchedule, R.id.layoutVideos, R.id.layoutContact, R.id.layoutAbout};
        Class<?>[] screens = {ScheduleActivity.class, VideosActivity.class, ContactActivity.class, AboutActivity.class};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            // Compares class names because the started intent holds only the component, not a
            // class object.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // A raw array, because generic arrays can't be created. Each screen's toolbar title is its
        // class name without Activity, so VideosActivity gives Videos.
        Class<? extends AppCompatActivity>[] infos = new Class[]{VideosActivity.class, ContactActivity.class, AboutActivity.class};
        for (Class<? extends AppCompatActivity> info : infos) {
            AppCompatActivity screen = Robolectric.buildActivity(info).setup().get();
            assertEquals(info.getSimpleName().replace("Activity", ""),
                    ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
            // A menu item with android.R.id.home, the id the up arrow sends.
            screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(screen.isFinishing());
        }
    }
}
