/*
 * Serializable pair of an id and an integer bind type.
 */
package com.dravalix.seaweed.module.loginregister.model;

import java.io.Serializable;

public class BindType implements Serializable {
    public String id ;
    public int bindType;

}
