/*
 * Holds one information tab: an id, a name and an optional tabType. The two-argument constructor
 * leaves tabType null.
 */
package com.dravalix.common.bean.infomation;

import java.io.Serializable;

public class InformationTabListBean implements Serializable {

    public int id;
    public String name;
    public String tabType;

    public InformationTabListBean() {

    }

    public InformationTabListBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public InformationTabListBean(int id, String tabType, String name) {
        this.id = id;
        this.tabType = tabType;
        this.name = name;
    }
}
