/*
 * Runs ScheduleActivity against stubs/ScheduleServer.java in a separate JVM, started once for the
 * class and polled until its port accepts connections. The stub answers over real sockets, so
 * waiting takes both wall-clock time for the network and main-looper idling for the posted
 * callbacks. idle splits its time between the two, and waitForItems and waitForSnackbar poll in
 * 100 ms rounds for about 10 s. The stub's pages hold 10, 10 and 4 shows, then answer that there
 * are no more.
 */
package com.jalvevio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/**
 * The schedule screen against the schedule stub server in stubs/, started on the port of api_base_url.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the stub as a single-file source program on the same JVM as the tests; inheritIO
        // puts its output in the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScheduleServer.java")
                .inheritIO().start();
        // Polls up to 100 times, 100 ms apart (about 10 s). If the stub never answers, the tests
        // go on and fail in their own waits.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("localhost", 8765)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void loadsPagesAsTheEndComesIntoViewUntilTheServerHasNoMore() {
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The first page loads with the screen, and its first row is the stub's first show.
        assertEquals(10, waitForItems(list, 10));
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Morning Heat", ((TextView) first.itemView.findViewById(R.id.txtName)).getText().toString());
        assertEquals("00:00 - 01:00", ((TextView) first.itemView.findViewById(R.id.txtTime)).getText().toString());

        // Bringing the last row into view asks for the next page: 10 rows become 20, then 24.
        list.scrollToPosition(9);
        assertEquals(20, waitForItems(list, 20));
        list.scrollToPosition(19);
        assertEquals(24, waitForItems(list, 24));
        list.scrollToPosition(23);
        // One more scroll after the short last page gets the no-more answer, and the count stays
        // 24.
        assertEquals("No more shows", waitForSnackbar(activity));
        assertEquals(24, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineAtResumeShowsTheErrorAndAsksNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        assertEquals("Can't Connect to server.Please check your internet connection", waitForSnackbar(activity));
        // Idles another 500 ms to show that no request fills the list later: no adapter is ever
        // set.
        idle(500);
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void aFailedRequestShowsTheErrorAndStopsTheSpinner() throws Exception {
        // Frees the port for the silent socket; waitFor makes sure the process has exited before
        // the socket binds.
        stopServer();
        server.waitFor();
        try {
            ScheduleActivity activity;
            SwipeRefreshLayout spinner;
            // Takes the request and never answers; closing it fails the request once the spinner shows.
            try (ServerSocket silent = new ServerSocket(8765)) {
                activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
                spinner = activity.findViewById(R.id.swipeContainer);
                // Gives the screen time to send its request and show the spinner.
                idle(100);
                assertTrue(spinner.isRefreshing());
            }
            // A failed request gets a different message from the offline one, and the spinner
            // stops.
            assertEquals("Can't Connect to server.Please try again later", waitForSnackbar(activity));
            assertFalse(spinner.isRefreshing());
        } finally {
            // Restarted so tests that run after this one find the stub again.
            startServer();
        }
    }

    @Test
    public void upArrowFinishes() {
        ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class).setup();
        assertEquals("Schedule", ((TextView) controller.get().findViewById(R.id.toolbar_title)).getText().toString());
        controller.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(controller.get().isFinishing());
    }

    private static int waitForItems(RecyclerView list, int count) {
        // Stops once an adapter exists with at least count rows, or after 100 rounds.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < count); i++) {
            idle(100);
        }
        // One more idle after the count is reached lets the new rows lay out and bind.
        idle(100);
        // Returns 0 when no adapter was set, so a failing assert reports 0 instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String waitForSnackbar(ScheduleActivity activity) {
        for (int i = 0; i < 100; i++) {
            idle(100);
            // The Snackbar's own text view id from the design library; the lookup is null until a
            // snackbar shows.
            View text = activity.findViewById(android.support.design.R.id.snackbar_text);
            if (text != null) {
                return ((TextView) text).getText().toString();
            }
        }
        return null;
    }

    private static void idle(long millis) {
        try {
            // Half the time is slept so network threads make progress, and half advances the
            // paused main looper so their posted callbacks run; idle(100) sleeps 50 ms, then idles
            // 50 ms.
            Thread.sleep(millis / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 2));
    }
}
