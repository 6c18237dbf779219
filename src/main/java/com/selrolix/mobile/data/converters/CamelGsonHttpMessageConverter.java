package com.selrolix.mobile.data.converters;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.selrolix.mobile.utils.ISODateAdapter;

import java.util.Date;

import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * Reads and writes the REST API's JSON, whose names are the fields' names in upper camel case
 * (e.g. "FileNumber") and whose dates are ISO 8601 strings.
 */
public class CamelGsonHttpMessageConverter extends GsonHttpMessageConverter {

    public CamelGsonHttpMessageConverter() {
        super(new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, new ISODateAdapter())
                .create());
    }
}
