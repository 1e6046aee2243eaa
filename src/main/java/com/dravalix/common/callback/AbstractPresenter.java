/*
 * Base for presenters that keep a Context and a TAG. On destroy, it cancels every OkGo request
 * that was tagged with TAG.
 */
package com.dravalix.common.callback;

import android.content.Context;

import com.lzy.okgo.OkGo;

public abstract class AbstractPresenter {

    /**
     * Taken from the runtime subclass, so each concrete presenter gets its own tag. Requests must
     * carry this tag to be cancelled by onDestroy.
     */
    public String TAG = getClass().getSimpleName();
    public Context context;

    public AbstractPresenter(Context context){
        this.context = context;
    }

    public void onDestroy(){
        OkGo.getInstance().cancelTag(TAG);
    }
}
