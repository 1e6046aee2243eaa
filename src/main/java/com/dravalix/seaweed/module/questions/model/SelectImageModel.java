/*
 * One selectable image slot, holding a path; isAdd defaults to true and id to -1 until set.
 */
package com.dravalix.seaweed.module.questions.model;

/**
 * 可添加的图片model
 */
public class SelectImageModel {
    public String imagePath;//地址
    public boolean isAdd = true;
    public int id = -1;

    public SelectImageModel() {
    }

    public SelectImageModel(boolean isAdd, String imagePath) {
        this.isAdd = isAdd;
        this.imagePath = imagePath;
    }
}
