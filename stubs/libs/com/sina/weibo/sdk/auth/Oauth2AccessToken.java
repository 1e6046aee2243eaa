/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.auth), not served: the token a Weibo log-in gives (the app reads
   nothing from it). */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String uid;
    private final String token;
    private final long expiresTime;

    public Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }
}
