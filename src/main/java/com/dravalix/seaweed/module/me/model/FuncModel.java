/*
 * Plain data holder pairing a title with an int icon id, plus an optional type string and url;
 * each constructor leaves the fields it does not take as null.
 */
package com.dravalix.seaweed.module.me.model;

public class FuncModel {
    public String name;  // 标题
    public int iconId;   // 图标
    public String type;
    public String url;

    public FuncModel(String name, int iconId, String type) {
        this.name = name;
        this.iconId = iconId;
        this.type = type;
    }

    public FuncModel(String name, int iconId, String type, String url) {
        this.name = name;
        this.iconId = iconId;
        this.type = type;
        this.url = url;
    }

    public FuncModel(String name, int iconId) {
        this.name = name;
        this.iconId = iconId;
    }
}
