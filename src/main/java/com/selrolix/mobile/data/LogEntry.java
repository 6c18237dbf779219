package com.selrolix.mobile.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line of the app log kept in the database for feedback reports.
 */
public class LogEntry extends Entity {

    private Date timeStamp;
    private String message;

    public LogEntry() {
    }

    public LogEntry(String message) {
        this.timeStamp = new Date();
        this.message = message;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(timeStamp) + " " + message + "\n";
    }
}
