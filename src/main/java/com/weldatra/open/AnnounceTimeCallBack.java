/*
 * One-method callback that takes a result string.
 */
package com.weldatra.open;

public interface AnnounceTimeCallBack {

    void callback(String result);
}
