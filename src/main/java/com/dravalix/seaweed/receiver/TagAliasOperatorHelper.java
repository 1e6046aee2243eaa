/*
 * Keeps one lazily created instance that forwards alias-setting requests to JPush. A null bean, a
 * bean that is not an alias action, or a bean whose action is not ACTION_SET is ignored without
 * any notice.
 */
package com.dravalix.seaweed.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands tag/alias operations to JPush. The app sets the alias (action 2).
 */
public class TagAliasOperatorHelper {
    public static final int ACTION_SET = 2;

    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile TagAliasOperatorHelper instance;

    public static TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            synchronized (TagAliasOperatorHelper.class) {
                if (instance == null) {
                    instance = new TagAliasOperatorHelper();
                }
            }
        }
        return instance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean != null && tagAliasBean.isAliasAction && tagAliasBean.action == ACTION_SET) {
            // sequence is passed to JPush unchanged, and only the alias is sent; the bean's other
            // fields serve only as the gate above.
            JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
        }
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }
}
