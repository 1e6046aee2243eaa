/*
 * greenDAO property converter between a Map<String, Integer> entity property and a single String
 * column. convertToEntityProperty returns null whatever the column holds. convertToDatabaseValue
 * returns an empty string when ListUtil.isEmpty judges the map empty, and null otherwise.
 */
package com.dravalix.common.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.converter.PropertyConverter;

public class MapStringConverter implements PropertyConverter<Map<String, Integer>, String> {

    @Override
    public Map<String, Integer> convertToEntityProperty(String databaseValue) {
        return null;
    }

    @Override
    public String convertToDatabaseValue(Map<String, Integer> entityProperty) {
        if (ListUtil.isEmpty(entityProperty)) {
            return "";
        } else {
            Set<Map.Entry<String, Integer>> entries = entityProperty.entrySet();
            Iterator<Map.Entry<String, Integer>> iterator = entries.iterator();
            StringBuffer sb = new StringBuffer();
        }
        return null;
    }
}
