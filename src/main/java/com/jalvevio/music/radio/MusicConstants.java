/*
 * Holds the string keys used by the streaming service: the intent actions it is started with and
 * the status values it broadcasts to the screen.
 */
package com.jalvevio.music.radio;

public class MusicConstants {

    //Global Const intents
    public static final String ACTION_START = "com.jalvevio.music.action.ACTION_START";
    public static final String ACTION_STOP = "com.jalvevio.music.action.ACTION_STOP";
    public static final String ACTION_PAUSE = "com.jalvevio.music.action.ACTION_PAUSE";

    //MediaPlayer status
    public static  final  String STATUS_STOP =  "com.jalvevio.music.action.STATUS_STOP";
    public static final String STATUS_CONNECTING = "com.jalvevio.music.action.STATUS_CONNECTING";
    public static final  String STATUS_PLAYING = "com.jalvevio.music.action.STATUS_PLAYING";
    public static  final  String STATUS_STOPPING =  "com.jalvevio.music.action.STATUS_STOPPING";
    public static  final  String STATUS_LOST_STREAM = "com.jalvevio.music.action.SATUS_LOST_STREAM";

    /**
     * Mutable global status; the service writes STATUS_STOP here once a stop completes.
     */
    public static String PLAYER_STATUS="com.jalvevio.music.action.STATUS_STOP";
    /**
     * Mutable; the service copies it into each status broadcast and notification intent.
     */
    public static  String RADIO_ID="0";
}
