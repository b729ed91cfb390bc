/*
 * Drives the radio end to end in Robolectric. A tap on MainActivity's button queues an intent for
 * Music_service, and tap replays it by building and starting the service, as Robolectric only
 * records started services. A receiver on the local sendMessage action collects, in order, each
 * command the service broadcasts. The main looper is paused, so idleFor must advance it before
 * posted work and player callbacks run. ShadowMediaPlayer is told that SessionManager's stream URL
 * takes 60000 ms to prepare, so idling 60000 ms reaches playing.
 */
package com.jalvevio.music;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.jalvevio.music.radio.MusicConstants;
import com.jalvevio.music.radio.Music_service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's radio button and the notification drive Music_service, whose status
 * broadcasts drive the screen. Robolectric's MediaPlayer plays SessionManager's stream URL.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    /**
     * The one application that the activity, the service and the broadcasts share.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> sent = new ArrayList<>();
    private MediaPlayer player;
    private MainActivity activity;
    private ServiceController<Music_service> service;

    @Before
    public void setUp() {
        MusicConstants.PLAYER_STATUS = MusicConstants.STATUS_STOP;
        // AsyncTask background work then runs at once on the calling thread, so it ends inside the
        // call that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new SessionManager(app).getStreamingURL()),
                new ShadowMediaPlayer.MediaInfo(3600000, 60000));
        // Each newly created MediaPlayer replaces player, so it holds the service's latest
        // instance.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // Registered before the screen launches, so no broadcast command is missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("command"));
            }
        }, new IntentFilter("sendMessage"));
        activity = MainActivityTest.launch(MainActivityTest.LAUNCHER, null);
    }

    /** Taps the radio button and runs the service with the intent that it started, as Android would. */
    private String tap() {
        activity.findViewById(R.id.imgRawRadioPlay).performClick();
        return run(shadowOf(app).getNextStartedService());
    }

    /**
     * The service is created only on the first run. Later intents go to startCommand on that same
     * instance, as Android delivers them to a running service. The action is returned for the
     * assertions.
     */
    private String run(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(Music_service.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        return intent.getAction();
    }

    private static void idleFor(long millis) {
        // Runs main-looper tasks due within the given time; 60000 ms covers the stream's
        // preparation delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private AnimationDrawable frames() {
        return (AnimationDrawable) ((ImageView) activity.findViewById(R.id.imgRawRadio)).getDrawable();
    }

    private void connectivity(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // Sent as a system broadcast so a connectivity receiver sees the new state; idleFor(0)
        // then delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
    }

    @Test
    public void playStartsTheForegroundStreamAndTheNotificationLeadsBack() {
        // The first tap sends ACTION_START. The service goes foreground with a notification whose
        // single action, TURN OFF RADIO, carries ACTION_STOP.
        assertEquals(MusicConstants.ACTION_START, tap());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("TooHotRadio", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Playing..", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("my_radio__channel_01", notification.getChannelId());
        assertEquals("TURN OFF RADIO", notification.actions[0].title.toString());
        assertEquals(MusicConstants.ACTION_STOP,
                shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());

        View button = activity.findViewById(R.id.imgRawRadioPlay);
        // Until preparation ends, the connecting label shows and the button is disabled, so a
        // second tap isn't handled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtRawRadioConnecting).getVisibility());
        assertFalse(button.isEnabled());
        // After the 60000 ms delay the service has broadcast connecting, then playing. The player
        // is started on the stream URL, the button is enabled again with the stop icon, and the
        // animation runs.
        idleFor(60000);
        assertEquals(asList(MusicConstants.STATUS_CONNECTING, MusicConstants.STATUS_PLAYING), sent);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource("http://localhost:8000/stream"), shadowOf(player).getDataSource());
        assertTrue(button.isEnabled());
        assertEquals(R.drawable.ic_radio_stop, MainActivityTest.icon(activity));
        assertTrue(frames().isRunning());

        // The notification's content intent brings back the existing screen instead of stacking a
        // new one. It carries playing and the radio id, so the reopened screen shows stop.
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        MainActivity reopened = MainActivityTest.launch(back, null);
        assertEquals(MusicConstants.STATUS_PLAYING, reopened.getIntent().getStringExtra("command"));
        assertEquals(MusicConstants.RADIO_ID, reopened.getIntent().getStringExtra("radio_id"));
        assertEquals(R.drawable.ic_radio_stop, MainActivityTest.icon(reopened));
    }

    @Test
    public void stopReportsStoppingThenStopAndEndsTheService() {
        tap();
        idleFor(60000);
        // Only the stop's broadcasts are checked from here on.
        sent.clear();
        // While playing, the same button sends ACTION_STOP.
        assertEquals(MusicConstants.ACTION_STOP, tap());
        idleFor(0);
        assertEquals(asList(MusicConstants.STATUS_STOPPING, MusicConstants.STATUS_STOP), sent);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        assertEquals(R.drawable.ic_radio_play, MainActivityTest.icon(activity));
        assertTrue(activity.findViewById(R.id.imgRawRadioPlay).isEnabled());
        assertFalse(frames().isRunning());
        // Stopping puts the animation back on its first frame instead of leaving it paused where
        // it was.
        assertEquals(frames().getFrame(0), frames().getCurrent());
        assertEquals(MusicConstants.STATUS_STOP, MusicConstants.PLAYER_STATUS);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void turnOffWhileConnectingOrAfterAnErrorStopsTheService() {
        for (boolean error : new boolean[]{false, true}) {
            // A new controller each round, because the previous round's service stopped itself.
            service = null;
            tap();
            if (error) {
                idleFor(60000);
                // Second round: a server-died error after playback starts, followed by turn off
                // from the notification.
                shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
                idleFor(0);
            }
            sent.clear();
            // Replays the notification action's saved intent, as a tap on TURN OFF RADIO would.
            run(shadowOf(shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent());
            idleFor(60000);
            assertEquals(asList(MusicConstants.STATUS_STOPPING, MusicConstants.STATUS_STOP), sent);
            // Unlike a stop while playing, which leaves STOPPED, both of these cases leave the
            // player IDLE.
            assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertEquals(R.drawable.ic_radio_play, MainActivityTest.icon(activity));
        }
    }

    @Test
    public void streamTroubleIsToldAndStopsOrRestartsThePlayer() {
        tap();
        idleFor(60000);
        sent.clear();
        // Buffering only shows a toast; nothing is broadcast, since sent later holds just the stop
        // broadcasts.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals("Buffering...", ShadowToast.getTextOfLatestToast());

        // Losing the network while playing stops the stream: a toast, then stopping and stop.
        connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("The connection got lost", ShadowToast.getTextOfLatestToast());
        assertEquals(asList(MusicConstants.STATUS_STOPPING, MusicConstants.STATUS_STOP), sent);

        sent.clear();
        // When the network comes back, playback restarts on its own: connecting, then playing
        // after the preparation delay.
        connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        idleFor(60000);
        assertEquals(asList(MusicConstants.STATUS_CONNECTING, MusicConstants.STATUS_PLAYING), sent);

        sent.clear();
        // An unknown error with the system extra shows the offline toast. A server-died error
        // shows both codes, 100 and 0. Together the two errors leave two stop broadcasts and the
        // play icon.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SYSTEM);
        assertEquals("Offline streaming", ShadowToast.getTextOfLatestToast());
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals("Error: 100 0", ShadowToast.getTextOfLatestToast());
        idleFor(0);
        assertEquals(asList(MusicConstants.STATUS_STOP, MusicConstants.STATUS_STOP), sent);
        assertEquals(R.drawable.ic_radio_play, MainActivityTest.icon(activity));
    }
}
