package com.selrolix.mobile.data.converters;

import java.lang.reflect.Field;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

/**
 * Stores a price list item; its list of activities goes into a TEXT column as JSON.
 */
public class PriceListItemConverter<T> extends ReflectiveEntityConverter<T> {

    public PriceListItemConverter(Cupboard cupboard, Class<T> entityClass) {
        super(cupboard, entityClass);
    }

    @Override
    protected FieldConverter<?> getFieldConverter(Field field) {
        if (field.getName().equals("activities")) {
            return new LineItemConverter.JsonFieldConverter<>(field.getGenericType());
        }
        return super.getFieldConverter(field);
    }
}
