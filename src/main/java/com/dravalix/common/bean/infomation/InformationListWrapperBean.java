/*
 * Holds a list response of InformationListBean items, with count, next and previous.
 */
package com.dravalix.common.bean.infomation;

import java.util.List;

public class InformationListWrapperBean {
    public int count;
    public String next;
    public String previous;
    public List<InformationListBean> results;
}
