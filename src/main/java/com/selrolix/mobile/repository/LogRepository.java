/*
 * Stores log messages as LogEntry rows and concatenates all of them back into one string.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.LogEntry;

import nl.qbusict.cupboard.QueryResultIterable;

public class LogRepository extends EntityRepository<LogEntry> {

    public LogRepository(Context context) {
        super(context, LogEntry.class);
    }

    public void log(String message) {
        put(new LogEntry(message));
    }

    /**
     * Appends each entry's toString in query order with no separator, then closes the iterable. An
     * empty table gives an empty string.
     */
    public String getFullLog() {
        StringBuilder stringBuilder = new StringBuilder();
        QueryResultIterable<LogEntry> logEntries = query().query();
        for (LogEntry logEntry : logEntries) {
            stringBuilder.append(logEntry.toString());
        }
        logEntries.close();
        return stringBuilder.toString();
    }
}
