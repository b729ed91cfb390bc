package com.jalvevio.music.model;

import java.util.ArrayList;

/**
 * One page of the schedule API's answer: status "1" with the page's shows, or another status with
 * a message.
 */
public class BeanSchedule {

    public String status;
    public String message;
    public ArrayList<Result> result = new ArrayList<>();

    public static class Result {
        public String name;
        public String time;
    }
}
