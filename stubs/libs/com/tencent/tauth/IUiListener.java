/* Stand-in for the QQ SDK (com.tencent.tauth), not served: the listener the app's QQ log-in and share callers implement. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
