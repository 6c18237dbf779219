/*
 * Gson adapter that writes a Date as an ISO 8601 date-time string in UTC with Joda-Time, and
 * parses such strings back into a Date, turning text it cannot read into a JsonParseException.
 */
package com.selrolix.mobile.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads and writes dates as ISO 8601 strings, e.g. 2016-04-01T13:30:00.000Z; a date read without a
 * time zone is taken as UTC.
 */
public class ISODateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
        // The date is printed from its epoch milliseconds in UTC, so one instant gives the same
        // text whatever the device's time zone.
        return new JsonPrimitive(ISODateTimeFormat.dateTime().withZoneUTC().print(date.getTime()));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // dateTimeParser accepts a date with or without a time part. withZoneUTC makes a
            // string with no offset count as UTC, while an offset in the string still sets the
            // instant.
            return ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(json.getAsString()).toDate();
        } catch (IllegalArgumentException e) {
            // Joda reports unreadable text with IllegalArgumentException. Wrapping it lets Gson
            // report the failing element with its cause.
            throw new JsonParseException("Not an ISO 8601 date: " + json, e);
        }
    }
}
