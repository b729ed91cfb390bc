/*
 * Shows a home screen of six equally sized tiles that open other screens or share and rate
 * intents, plus a radio control that starts and stops the Music_service through start and stop
 * actions. The current state lives in the player_status string: it is seeded from the launching
 * intent's extras or the shared MusicConstants.PLAYER_STATUS, then overridden by any saved
 * instance state. Local broadcasts named "sendMessage" carry a "command" extra that updateUI turns
 * into label, button and frame-animation changes. onResume and onStop copy player_status back into
 * the shared static. onResume also refreshes Constants.IS_INTERNET, which the play button reads
 * before starting playback.
 */
package com.jalvevio.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvevio.music.parsing.ConnectionDetector;
import com.jalvevio.music.parsing.Constants;
import com.jalvevio.music.radio.MusicConstants;
import com.jalvevio.music.radio.Music_service;

public class MainActivity extends AppCompatActivity {

    private CardView layoutSchedule, layoutContact, layoutAbout, layoutShare, layoutVideos, layoutRate;
    private TextView txtSchedule, txtVideos, txtContact, txtAbout, txtShare, txtRate;
    private Toolbar toolbar;
    private TextView Title;
    private SessionManager sessionManager;
    ImageView imgRawRadio,imgRawRadioPlay;
    TextView txtRawRadioName,txtRawRadioConnecting;
    AnimationDrawable frameAnimation;
    private Animation reconnectBlink;

    /**
     * Tile width in pixels, set once in onCreate to the screen width divided by 2.5 and truncated.
     */
    int grid_width;

    /**
     * Filled only when the activity is launched with extras; otherwise both stay null.
     */
    private String command = null;
    private String radio_id;
    /**
     * Holds one of the action status strings and is always compared with equals. Only PLAYING and
     * STOP select a branch in the play button's handler.
     */
    private String player_status = MusicConstants.PLAYER_STATUS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sessionManager = new SessionManager(getApplicationContext());
        // Loaded once and applied to the toolbar title and to every label below.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "roboto.ttf");

        //TOOLBAR
        toolbar = findViewById(R.id.toolbar);
        Title = toolbar.findViewById(R.id.toolbar_title);
        Title.setTypeface(custom_font);
        setSupportActionBar(toolbar);
        // Hides the built-in title so that only the custom title view in the toolbar is shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Getting the screen width to calculate he deminsions of the layouts depending on the screen size
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Overwrites the resource metrics with the default display's real size before the width is
        // read.
        display.getMetrics(metrics);
        double screen_width = metrics.widthPixels;
        // Example: a 1080 px wide screen gives 1080 / 2.5 = 432.0, so each tile is 432 px wide,
        // which is 40% of the screen.
        grid_width = (int) (screen_width / 2.5);

        // FIND LAYOUTS
        layoutSchedule = findViewById(R.id.layoutSchedule);
        layoutVideos = findViewById(R.id.layoutVideos);
        layoutContact = findViewById(R.id.layoutContact);
        layoutAbout = findViewById(R.id.layoutAbout);
        layoutShare = findViewById(R.id.layoutShare);
        layoutRate = findViewById(R.id.layoutRate);

        // FIND TEXTVIEWS
        txtSchedule = findViewById(R.id.txtSchedule);
        txtVideos = findViewById(R.id.txtVideos);
        txtContact = findViewById(R.id.txtContact);
        txtAbout = findViewById(R.id.txtAbout);
        txtShare = findViewById(R.id.txtShare);
        txtRate = findViewById(R.id.txtRate);

        //SET DEMINSIONS
        layoutSchedule.getLayoutParams().width = grid_width;
        layoutVideos.getLayoutParams().width = grid_width;
        layoutContact.getLayoutParams().width = grid_width;
        layoutAbout.getLayoutParams().width = grid_width;
        layoutShare.getLayoutParams().width = grid_width;
        layoutRate.getLayoutParams().width = grid_width;

        imgRawRadio = findViewById(R.id.imgRawRadio);
        imgRawRadioPlay = findViewById(R.id.imgRawRadioPlay);
        txtRawRadioName = findViewById(R.id.txtRawRadioName);
        txtRawRadioConnecting = findViewById(R.id.txtRawRadioConnecting);

        txtSchedule.setTypeface(custom_font);
        txtVideos.setTypeface(custom_font);
        txtContact.setTypeface(custom_font);
        txtAbout.setTypeface(custom_font);
        txtShare.setTypeface(custom_font);
        txtRate.setTypeface(custom_font);
        txtRawRadioName.setTypeface(custom_font);
        txtRawRadioConnecting.setTypeface(custom_font);

        // CLICK LISTENERS FOR 6 LAYOUTS
        layoutSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ScheduleActivity.class);
                startActivity(intent);
            }
        });
        layoutVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), VideosActivity.class);
                startActivity(intent);
            }
        });
        layoutContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
                startActivity(intent);
            }
        });
        layoutAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
            }
        });
        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The message ends with a store address built from getPackageName(), so it always
                // names the installed app's own listing.
                String shareBody = "Enjoy music live 24/7 on Sample Radio App.\nDownload the app from https://play.google.com/store/apps/details?id=" + getPackageName();
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share App"));

            }
        });
        layoutRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is opened only when the Play app check passes; otherwise a toast is
                // shown and nothing is launched.
                if (Constants.isGooglePlayInstalled(MainActivity.this)) {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName()));
                    // The store page opens in its own task, not on top of this activity's stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please install Play Store app to continue.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Hidden by default; only a CONNECTING or lost-stream update from updateUI shows it.
        txtRawRadioConnecting.setVisibility(View.GONE);
        // Any extras at all force the PLAYING status, even when "command" is absent.
        if (getIntent().getExtras() != null) {

            command = getIntent().getExtras().getString("command");
            radio_id = getIntent().getExtras().getString("radio_id");
            player_status = "com.jalvevio.music.action.STATUS_PLAYING";

        } else {
            // With no extras the status mirrors the shared static. Every value other than PLAYING,
            // including CONNECTING, becomes STOP here.
            if (MusicConstants.PLAYER_STATUS.equals("com.jalvevio.music.action.STATUS_PLAYING")) {

                player_status = "com.jalvevio.music.action.STATUS_PLAYING";
            } else {
                player_status = "com.jalvevio.music.action.STATUS_STOP";
            }
        }
        // Loaded once and reused by updateUI each time the connecting label blinks.
        reconnectBlink = AnimationUtils.loadAnimation(this, R.anim.reconect_blink);

        imgRawRadio.setImageDrawable(getResources()
                .getDrawable(R.drawable.anim_late));
        // The cast requires anim_late to be an animation-list drawable; any other drawable type
        // throws ClassCastException.
        frameAnimation = (AnimationDrawable) imgRawRadio.getDrawable();

        // Kept still on the first frame; only a PLAYING update starts it.
        frameAnimation.stop();

        // Registered for the whole lifetime of the activity, so updates also arrive while it is
        // stopped; onDestroy removes the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("sendMessage"));

        System.out.println("Player_status:" + player_status);

        // The icon shows the action a tap will take, so the stop icon appears while playing and
        // the play icon otherwise.
        if (player_status.equals("com.jalvevio.music.action.STATUS_PLAYING")) {
            imgRawRadioPlay.setImageResource(R.drawable.ic_radio_stop);
        } else {
            imgRawRadioPlay.setImageResource(R.drawable.ic_radio_play);
        }
        imgRawRadioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status flips at once, before the service reports back. The next tap
                // therefore sends the opposite action even if no broadcast has arrived yet.
                if (player_status.equals("com.jalvevio.music.action.STATUS_PLAYING")) {
                    player_status = "com.jalvevio.music.action.STATUS_STOP";
                    startService(new Intent(getApplicationContext(), Music_service.class)
                            .setAction("com.jalvevio.music.action.ACTION_STOP"));
                    imgRawRadioPlay
                            .setImageResource(R.drawable.ic_radio_play);
                } else if (player_status.equals("com.jalvevio.music.action.STATUS_STOP")) {

                    // This flag is only as fresh as the last onResume. When it is false the status
                    // stays STOP and only a toast is shown.
                    if (Constants.IS_INTERNET) {
                        startService(new Intent(getApplicationContext(),
                                Music_service.class)
                                .setAction("com.jalvevio.music.action.ACTION_START"));
                        imgRawRadioPlay
                                .setImageResource(R.drawable.ic_radio_stop);
                        player_status = "com.jalvevio.music.action.STATUS_PLAYING";
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "Please connect to internet for listen TooHotRadio",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached only when a saved state restored a status other than PLAYING or
                    // STOP; the tap then just logs.
                    Log.i("MyActivity",
                            "else entered the " + player_status);
                }
                Log.i("MyActivity", "player_status1 = "
                        + player_status);
            }
        });
        // This runs after the intent and global checks, so a saved status overrides both. A saved
        // CONNECTING is folded into PLAYING, which keeps the button a stop button after
        // recreation. Any other saved value shows the play icon.
        if (savedInstanceState != null) {
            Log.i("MyActivity", "Activity On Saved ");
            player_status = savedInstanceState.getString("player_status");
            if (player_status.equals("com.jalvevio.music.action.STATUS_PLAYING")
                    || player_status.equals("com.jalvevio.music.action.STATUS_CONNECTING")) {
                player_status = "com.jalvevio.music.action.STATUS_PLAYING";
                imgRawRadioPlay.setImageResource(R.drawable.ic_radio_stop);
            } else {
                imgRawRadioPlay.setImageResource(R.drawable.ic_radio_play);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no receiver stays registered after the activity
        // is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before calling super so the value is in the bundle that onCreate reads when the
        // activity is recreated.
        outState.putString("player_status", player_status);
        Log.i("MyActivity", "saveInstanceState ");
        super.onSaveInstanceState(outState);
    }

    /**
     * Forwards the four known status commands to updateUI and ignores any other value. The
     * "command" extra must be present, because a switch on a null String throws
     * NullPointerException.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            System.out.println("BroadcastReceiver:" + intent
                    .getStringExtra("command"));
            switch (intent.getStringExtra("command")) {
                case "com.jalvevio.music.action.STATUS_CONNECTING":
                    updateUI("com.jalvevio.music.action.STATUS_CONNECTING");
                    Log.i("MyActivity", "STATUS_CONNECTING ");
                    break;

                case "com.jalvevio.music.action.STATUS_STOPPING":
                    updateUI("com.jalvevio.music.action.STATUS_STOPPING");
                    Log.i("MyActivity", "STATUS_STOPPING ");
                    break;

                case "com.jalvevio.music.action.STATUS_PLAYING":
                    updateUI("com.jalvevio.music.action.STATUS_PLAYING");
                    Log.i("MyActivity", "STATUS_PLAYING ");
                    break;


                case "com.jalvevio.music.action.STATUS_STOP":
                    updateUI("com.jalvevio.music.action.STATUS_STOP");
                    Log.i("MyActivity", "STATUS_STOP ");
                    break;

            }
        }
    };

    /**
     * Updates the radio views for a status string. Only STOP and lost-stream write player_status;
     * PLAYING relies on the click handler or the intent to have set it already. CONNECTING and
     * STOPPING disable and dim the button, so no second start or stop can be sent while a change
     * is in progress.
     */
    private void updateUI(String command) {

        switch (command) {
            case "com.jalvevio.music.action.STATUS_CONNECTING":
                Log.i("MyActivity", "UPDATE UI CONNECTING ");
                txtRawRadioConnecting.setVisibility(View.VISIBLE);
                txtRawRadioConnecting.startAnimation(reconnectBlink);
                imgRawRadioPlay.setEnabled(false);
                // ImageView's int alpha runs from 0 to 255, so 64 is about a quarter of full
                // opacity; 255 restores it.
                imgRawRadioPlay.setAlpha(64);
                break;
            case "com.jalvevio.music.action.STATUS_STOP":
                Log.i("MyActivity", "UPDATE UI STOP ");
                txtRawRadioConnecting.clearAnimation();
                txtRawRadioConnecting.setVisibility(View.GONE);
                player_status = "com.jalvevio.music.action.STATUS_STOP";
                imgRawRadioPlay.setImageResource(R.drawable.ic_radio_play);
                imgRawRadioPlay.setEnabled(true);
                imgRawRadioPlay.setAlpha(255);
                // Stopping and then selecting frame 0 returns the animation to its first frame
                // rather than freezing it mid-cycle.
                frameAnimation.stop();
                frameAnimation.selectDrawable(0);
                break;
            case "com.jalvevio.music.action.STATUS_STOPPING":
                Log.i("MyActivity", "UPDATE UI STOPPING ");
                txtRawRadioConnecting.setVisibility(View.GONE);
                imgRawRadioPlay.setEnabled(false);
                imgRawRadioPlay.setAlpha(64);
                frameAnimation.stop();
                frameAnimation.selectDrawable(0);
                break;
            case "com.jalvevio.music.action.STATUS_PLAYING":
                Log.i("MyActivity", "UPDATE UI PLAYING ");
                txtRawRadioConnecting.clearAnimation();
                txtRawRadioConnecting.setVisibility(View.GONE);
                imgRawRadioPlay.setEnabled(true);
                imgRawRadioPlay.setAlpha(255);
                frameAnimation.start();
                break;
            // Shows the blinking label but leaves the button enabled. Because the status becomes
            // STOP, the next tap sends a START action.
            case "com.jalvevio.music.action.SATUS_LOST_STREAM":
                Log.i("MyActivity", "UPDATE UI LOST STREAM ");
                txtRawRadioConnecting.setVisibility(View.VISIBLE);
                txtRawRadioConnecting.startAnimation(reconnectBlink);
                player_status = "com.jalvevio.music.action.STATUS_STOP";
                frameAnimation.stop();
                frameAnimation.selectDrawable(0);
                break;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Publishes the status so that a new instance launched with no extras and no saved state
        // starts from the same state.
        MusicConstants.PLAYER_STATUS = player_status;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks connectivity each time the screen comes back, before the user can tap play.
        Constants.IS_INTERNET = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
        MusicConstants.PLAYER_STATUS = player_status;
    }

}
