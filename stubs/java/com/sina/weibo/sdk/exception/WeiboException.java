// Stand-in for the Weibo SDK (not served by any registry): a failed Weibo sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
