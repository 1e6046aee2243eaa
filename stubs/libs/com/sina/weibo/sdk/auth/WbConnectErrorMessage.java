/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.auth), not served: why a Weibo log-in failed (the app reads
   nothing from it, and the stand-in log-in does not fail). */
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
