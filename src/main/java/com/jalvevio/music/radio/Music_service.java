/*
 * Plays an internet radio stream in a foreground service and reports each state change to the
 * screen through local broadcasts that carry a status and the radio id. An ACTION_START intent
 * shows a notification with a stop button, registers a connectivity receiver and runs StartAsync.
 * StartAsync builds a fresh MediaPlayer with wake and Wi-Fi locks and prepares the stream
 * asynchronously, and onPrepared then starts playback. ACTION_STOP, which the notification button
 * also sends, or a lost network runs StopAsync when a player exists; it halts the player and calls
 * stopSelf, so onDestroy frees the locks and the player. The flags prepared, auto_reconnect and
 * conectado are shared between these callbacks and decide whether the receiver restarts or stops
 * the stream.
 */
package com.jalvevio.music.radio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.jalvevio.music.MainActivity;
import com.jalvevio.music.R;
import com.jalvevio.music.SessionManager;

import java.io.IOException;

public class Music_service extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private MediaPlayer mediaPlayer;
    /**
     * Read once in onCreate from SessionManager, so a changed streaming address takes effect only
     * when the service is created again.
     */
    String url;
    /**
     * True only from onPrepared until a stop or an error; the offline branch does nothing while it
     * is false, and a stop then resets the player instead of stopping it.
     */
    private boolean prepared = false;
    /**
     * Set true by StartAsync after initMediaPlayer returns and never cleared in this class;
     * onPrepared starts playback, and handleConnectivity restarts the stream, only while it is
     * true.
     */
    private boolean auto_reconnect = false;
    private WifiManager.WifiLock wifiLock = null;
    /**
     * Tracks whether the network was last seen as connected or connecting; handleConnectivity
     * starts a new StartAsync only when a live network appears while this is false.
     */
    private boolean conectado = false;
    private NotificationManager mNotificationManager;

    private SessionManager sessionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sessionManager = new SessionManager(getApplicationContext());
        url = sessionManager.getStreamingURL();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.i("Service", "Service Bind ");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("Service", "Service onStartCommand ");
        // A null intent skips all setup and returns START_STICKY_COMPATIBILITY, so no player or
        // receiver is created.
        if (intent != null) {

            //Mediaplayer notification
            Intent notIntent = new Intent(this, Music_service.class).setAction(MusicConstants.ACTION_STOP);
            // Request code 0 and no flags; the notification's stop button delivers ACTION_STOP
            // back to onStartCommand of this same service.
            PendingIntent pnotIntent = PendingIntent.getService(this, 0, notIntent, 0);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.ic_headphone)
                    .setColor(0xFF123456)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("Playing..")
                    .addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, "TURN OFF RADIO", pnotIntent));

            //NotificationChannel for Android 8.0+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                CharSequence name = getString(R.string.app_name);

                NotificationChannel mChannel = new NotificationChannel("my_radio__channel_01",
                        name, NotificationManager.IMPORTANCE_DEFAULT);
                // The null sound keeps the notification silent while the stream plays; creating a
                // channel that already exists leaves its settings unchanged.
                mChannel.setSound(null,null);

                mNotificationManager.createNotificationChannel(mChannel);
                builder.setChannelId("my_radio__channel_01"); // Channel ID
            }

            // Tapping the notification brings the main screen back
            Intent mainIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP hands the intent to an existing MainActivity instead of
            // stacking a new one.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            mainIntent.putExtra("command", MusicConstants.STATUS_PLAYING);
            mainIntent.putExtra("radio_id", MusicConstants.RADIO_ID);
            mainIntent.setAction(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent, so the screen
            // reopens with the current RADIO_ID.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // getAction is dereferenced directly, so every non-null intent must carry an action;
            // actions other than START and STOP only return START_NOT_STICKY.
            if (intent.getAction().equals(MusicConstants.ACTION_START)) {
                startForeground(1, builder.build());
                // The stream being started counts as a connection, so the network broadcasts that
                // follow the registration start no second StartAsync.
                conectado = true;
                //Conectivity
                IntentFilter mIntentFilter = new IntentFilter();
                mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                // Stays registered until onDestroy unregisters it.
                registerReceiver(mConnReceiver, new IntentFilter(mIntentFilter));

                Log.i("Service", "Register mConnReceiver");

                new StartAsync().execute(intent);

            } else if (intent.getAction().equals(MusicConstants.ACTION_STOP)) {

                Log.i("Service", "MediaPlayer starting the stop ");
                // With a player, StopAsync reports STOPPING and then STOP; with none, nothing
                // needs stopping and the screen is told STATUS_STOP right away.
                if (mediaPlayer != null) {
                    stopMediaPlayer();
                } else {
                    if (mediaPlayer != null) {
                        stopMediaPlayer();
                    }
                    sendToActivity(MusicConstants.STATUS_STOP);
                }
                Log.i("Service", "MediaPlayer stop ");

            }
            return START_NOT_STICKY;
        }


        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Runs initMediaPlayer off the main thread after onPreExecute reports STATUS_CONNECTING; the
     * intent passed to execute is not read.
     */
    private class StartAsync extends AsyncTask<Intent, Void, Integer> {


        @Override
        protected Integer doInBackground(Intent... params) {

            initMediaPlayer();
            auto_reconnect = true;
            return 0;
        }

        @Override
        protected void onPreExecute() {
            sendToActivity(MusicConstants.STATUS_CONNECTING);
        }

        @Override
        protected void onPostExecute(Integer result) {


        }
    }

    /**
     * Handles the connectivity events.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            handleConnectivity(intent);


        }
    };

    /**
     * Sorts the active network into four cases by isConnected and isConnectedOrConnecting.
     * Example: on a drop while playing (prepared true), the disconnected case stops the player,
     * clears conectado and shows a toast; because StopAsync ends in stopSelf, the service itself
     * then stops. With no active network (null) no case runs.
     */
    private void handleConnectivity(Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();


        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isConnectedOrConnecting()) {

            if (auto_reconnect && !conectado) {
                Log.i("Service", "this connecting " + intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO) + " mas datos: " + intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO));
                conectado = true;
                new StartAsync().execute(intent);
            }

        } else if (activeNetwork != null && !activeNetwork.isConnected() && !activeNetwork.isConnectedOrConnecting()) {

            // Only a player that reached onPrepared is stopped here.
            if (prepared) {
                Log.i("Service", "It is offline " + intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO));
                stopMediaPlayer();
                conectado = false;
                Toast.makeText(getApplicationContext(), "The connection got lost", Toast.LENGTH_LONG).show();
            }

        } else if (activeNetwork != null && !activeNetwork.isConnected() && activeNetwork.isConnectedOrConnecting()) {
            Log.i("Service", "this connecting " + intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO));
            // A network that is still connecting counts as connected, so the later connected
            // broadcast for it starts no restart.
            conectado = true;
        } else if (activeNetwork != null) {
            // Reached only when isConnected is true but isConnectedOrConnecting is false; clearing
            // conectado lets the next connected event restart the stream.
            Log.i("Service", "an other state  " + intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO) + activeNetwork.isConnected() + activeNetwork.isConnectedOrConnecting());
            conectado = false;
        }
    }


    /**
     * Stops or resets the player on a worker thread and then calls stopSelf, which leads to
     * onDestroy; the screen sees STATUS_STOPPING before this work and STATUS_STOP after it.
     */
    private class StopAsync extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            if (prepared) {
                mediaPlayer.stop();
            } else {
                mediaPlayer.reset();
            }
            prepared = false;
            stopSelf();

            return 0;
        }

        @Override
        protected void onPreExecute() {
            sendToActivity(MusicConstants.STATUS_STOPPING);
        }

        @Override
        protected void onPostExecute(Integer result) {
            sendToActivity(MusicConstants.STATUS_STOP);
            MusicConstants.PLAYER_STATUS = MusicConstants.STATUS_STOP;

        }
    }

    public void initMediaPlayer() {
        Log.i("Service", "Init Player ");
        // A player from an earlier StartAsync is reset and released together with its Wi-Fi lock,
        // so each start holds one player and one lock.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            wifiLock.release();
            Log.i("Service", "entro release ");
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A partial wake lock keeps the CPU decoding while the screen is off; this needs the
        // WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Keeps Wi-Fi active during streaming; the lock is released with its player or in onDestroy.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        wifiLock.acquire();

        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);

        Log.i("Service", "Iniciado Player ");

        // Runs once the stream has buffered enough: playback starts, the screen gets
        // STATUS_PLAYING and prepared turns true.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                if (auto_reconnect){
                    mp.start();

                    sendToActivity(MusicConstants.STATUS_PLAYING);
                    prepared = true;
                    mp.setLooping(true);
                }
            }
        });
        // prepareAsync returns at once, and the outcome arrives later through onPrepared or
        // onError; an IOException from setDataSource resets the player and reports STATUS_STOP.
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {

            Log.i("Service", "error setDataSource " + e.getMessage() + e.getLocalizedMessage());

            mediaPlayer.reset();


            sendToActivity(MusicConstants.STATUS_STOP);

        }

    }

    /**
     * Also stops a player that is still connecting or was reset by an error.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            Log.i("Service", "STATUS_STOP sended");
            new StopAsync().execute();

        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // Buffering toasts appear only after playback has begun, not during the first connect.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && prepared) {
            Toast.makeText(getApplicationContext(), "Buffering...", Toast.LENGTH_SHORT).show();
        }

        // Returning false tells MediaPlayer the info event was not handled here.
        return false;
    }


    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.i("Service", "Error: " + what + " Extra: " + extra);
        // The pair MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_SYSTEM is shown as the stream being
        // offline; every other pair shows its raw codes.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_SYSTEM)
            Toast.makeText(getApplicationContext(), "Offline streaming", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(getApplicationContext(), "Error: " + what + " " + extra, Toast.LENGTH_LONG).show();

        // Reset returns the player to idle without releasing it, so the object stays for
        // stopMediaPlayer or the next initMediaPlayer.
        mediaPlayer.reset();
        sendToActivity(MusicConstants.STATUS_STOP);
        prepared = false;

        // Returning false makes MediaPlayer go on to call its completion listener, and this class
        // sets none.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Service", "Service On destroy ");

        if (mConnReceiver != null) {
            unregisterReceiver(mConnReceiver);
        }

        // Frees the Wi-Fi lock and the native player; runs after StopAsync's stopSelf or whenever
        // the system destroys the service.
        wifiLock.release();
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();

    }

    /**
     * Posts a local broadcast with action sendMessage, carrying the same command and radio_id
     * extras as the notification's main-screen intent.
     */
    private void sendToActivity(String status) {
        Intent intent = new Intent("sendMessage");
        intent.putExtra("command", status);
        intent.putExtra("radio_id", MusicConstants.RADIO_ID);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
