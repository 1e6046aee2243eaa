/*
 * Offers null-safe emptiness checks for maps, sets and lists, each true only when the collection
 * is non-null and holds at least one element.
 */
package com.dravalix.seaweed.yrouterapi;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class YRouteUtils {
    /**
     * The null test runs first, so isEmpty is never called on null.
     */
    public static boolean isNotEmpty(Map options) {
        return options != null && !options.isEmpty();
    }

    public static boolean isNotEmpty(Set options) {
        return options != null && !options.isEmpty();
    }

    public static boolean isNotEmpty(List options) {
        return options != null && !options.isEmpty();
    }

}
