/*
 * Static lookup from Chinese tab titles to numeric tab ids, filled once when the class is loaded.
 */
package com.dravalix.common.utils;

import androidx.collection.ArrayMap;

public class TabModel {
    private static ArrayMap<Object, Integer> map = new ArrayMap<>();

    static {
        map.put("海事公告", 9);
        map.put("海事法规", 8);
        map.put("航海警告", 7);
        map.put("航海通告", 6);
        map.put("海上支部", 4);
        map.put("职业规划", 10);
        map.put("高考志愿-大连海事", 11);
        map.put("高考志愿-上海海事", 12);
        map.put("高考志愿-武汉理工", 13);
        map.put("高考志愿-集美大学", 14);
        map.put("高考志愿-青岛海员", 16);
        map.put("线上培训", 17);
    }

    public static int getTabId(String title) {
        // An unknown title falls through to -1. Going straight to map.get would unbox a null
        // Integer and throw.
        if (map.containsKey(title)) {
            return map.get(title);
        } else {
            // 无效id，只是为了让App不会挂掉
            return -1;
        }
    }
}
