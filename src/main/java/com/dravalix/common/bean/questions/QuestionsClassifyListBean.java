/*
 * Holds one question category, its id and name, plus a selection flag.
 */
package com.dravalix.common.bean.questions;

import java.io.Serializable;

public class QuestionsClassifyListBean implements Serializable {

    public int id;
    public String name;
    public boolean isSelected; //是否选择

}
