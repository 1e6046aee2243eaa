/*
 * greenDAO calls these two methods when writing and reading the column; a null list and a null
 * column map to each other.
 */
package com.dravalix.common.utils;

import com.dravalix.common.utils.gson.GsonUtils;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.List;

/**
 * Stores a list of strings (a draft's material paths) as one JSON text column.
 */
public class StringConverter implements PropertyConverter<List<String>, String> {

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        // The anonymous TypeToken subclass keeps List<String> at runtime, so Gson builds a list of
        // strings.
        return GsonUtils.fromJson(databaseValue, new TypeToken<List<String>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        return entityProperty == null ? null : GsonUtils.toJson(entityProperty);
    }
}
