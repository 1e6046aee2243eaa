/*
 * A province with its cities, where each city lists its district names, in the nested JSON shape
 * shown.
 */
package com.dravalix.common.bean;

import java.util.List;

public class AreaBean {


    /**
     * name : 四川省
     * city : [{"name":"达州","area":["通川区","达川区","宣汉县","开江县","大竹县","渠县","万源市"]}]
     */

    public String name;
    /**
     * One entry per city, each carrying its own district list.
     */
    public List<CityBean> city;

    public static class CityBean {
        /**
         * name : 达州
         * area : ["通川区","达川区","宣汉县","开江县","大竹县","渠县","万源市"]
         */

        public String name;
        public List<String> area;
    }
}
