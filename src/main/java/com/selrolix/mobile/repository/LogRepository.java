package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.LogEntry;

public class LogRepository extends EntityRepository<LogEntry> {

    public LogRepository(Context context) {
        super(context, LogEntry.class);
    }

    /**
     * Each call writes one row at once.
     */
    public void log(String message) {
        put(new LogEntry(message));
    }

    /**
     * Entries are appended with no separator, in the order the query returns them.
     */
    public String getFullLog() {
        StringBuilder stringBuilder = new StringBuilder();
        for (LogEntry logEntry : query().query()) {
            stringBuilder.append(logEntry.toString());
        }
        return stringBuilder.toString();
    }
}
