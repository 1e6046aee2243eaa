/*
 * Holds a list response of InformationTabListBean tabs; as the sample shows, next and previous can
 * be null.
 */
package com.dravalix.common.bean.infomation;

import java.util.List;

public class InformationTabWrapperBean {
    /**
     * count : 5
     * next : null
     * previous : null
     * results : [{"id":2,"name":"体育"},{"id":1,"name":"政治"},{"id":4,"name":"电影"},{"id":3,"name":"影视"}]
     */

    public int count;
    public String next;
    public String previous;
    public List<InformationTabListBean> results;


}
