// Stand-in for the Weibo SDK (not served by any registry): its helper for unique ids.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
