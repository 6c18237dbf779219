/*
 * Cupboard entity converter that gives every field whose declared type is a Collection a JSON text
 * converter and leaves all other fields to the default reflective conversion;
 * PriceListItemConverter reuses the nested JsonFieldConverter.
 */
package com.selrolix.mobile.data.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collection;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

/**
 * Stores a line item; its list and set fields (imageIds, dirtySet) go into TEXT columns as JSON.
 */
public class LineItemConverter<T> extends ReflectiveEntityConverter<T> {

    public LineItemConverter(Cupboard cupboard, Class<T> entityClass) {
        super(cupboard, entityClass);
    }

    @Override
    protected FieldConverter<?> getFieldConverter(Field field) {
        // Tests the declared type, so List and Set fields match while a Map field, not being a
        // Collection, falls to the default.
        if (Collection.class.isAssignableFrom(field.getType())) {
            // The generic type keeps the element type: for a List<Long>, Gson reads [3,5] back as
            // Longs, while a raw List would give the Doubles 3.0 and 5.0.
            return new JsonFieldConverter<>(field.getGenericType());
        }
        return super.getFieldConverter(field);
    }

    /**
     * Keeps a value as its JSON text; a NULL or empty column reads as null.
     */
    static class JsonFieldConverter<F> implements FieldConverter<F> {
        private static final Gson sGson = new Gson();
        private final Type mType;

        JsonFieldConverter(Type type) {
            mType = type;
        }

        @Override
        public F fromCursorValue(Cursor cursor, int columnIndex) {
            String json = cursor.getString(columnIndex);
            return Strings.isNullOrEmpty(json) ? null : sGson.<F>fromJson(json, mType);
        }

        @Override
        public void toContentValue(F value, String key, ContentValues values) {
            // Null is written as SQL NULL and reads back as null, but an empty list is written as
            // "[]" and reads back as an empty list, not null.
            values.put(key, value == null ? null : sGson.toJson(value, mType));
        }

        @Override
        public EntityConverter.ColumnType getColumnType() {
            return EntityConverter.ColumnType.TEXT;
        }
    }
}
