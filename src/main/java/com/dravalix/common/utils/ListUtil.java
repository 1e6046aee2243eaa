/*
 * Null-tolerant emptiness checks for collections and maps, sparing callers a separate null test
 * before isEmpty.
 */
package com.dravalix.common.utils;

import java.util.Collection;
import java.util.Map;

/**
 * A null collection counts as empty.
 */
public class ListUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
