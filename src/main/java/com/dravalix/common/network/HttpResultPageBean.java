/*
 * Holds a paged response: the total count, the next and previous strings, and the list of results.
 */
package com.dravalix.common.network;

import java.io.Serializable;
import java.util.List;

public class HttpResultPageBean<T> implements Serializable {


    public int count;
    public String next;
    public String previous;
    public List<T> results;

}
