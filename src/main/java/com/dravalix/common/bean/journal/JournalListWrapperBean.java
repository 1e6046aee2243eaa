/*
 * Holds a list response of JournalListBean logs, with count, next and previous.
 */
package com.dravalix.common.bean.journal;

import java.util.List;

public class JournalListWrapperBean {

    public int count;
    public String next;
    public String previous;
    public List<JournalListBean> results;

}
