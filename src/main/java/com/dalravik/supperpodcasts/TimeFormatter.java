/*
 * Formats a count of seconds as minutes and seconds, separated by a colon and each padded to at
 * least two digits.
 */
package com.dalravik.supperpodcasts;

public class TimeFormatter {

    public static String formatTime(int seconds) {

        // format as MM:SS
        String buffer;
        // 605 gives 10 minutes and 5 seconds, so "10:05"; minutes have no cap, so 6000 gives
        // "100:00".
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;

        if(minutes<10)
            buffer = "0"+Integer.toString(minutes)+":";
        else buffer = Integer.toString(minutes)+":";
        if(remainingSeconds<10)
            buffer += "0"+Integer.toString(remainingSeconds);
        else buffer += Integer.toString(remainingSeconds);

        return buffer;
    }
}
