/*
 * Serializable wrapper carrying a list of uploaded material beans between components.
 */
package com.dravalix.seaweed.module.journal.model;

import com.dravalix.common.bean.UploadFileBean;

import java.io.Serializable;
import java.util.List;

/**
 * 文件说明: 图片视频素材模型
 */
public class MaterialModel implements Serializable {
    public List<UploadFileBean> list;
}
