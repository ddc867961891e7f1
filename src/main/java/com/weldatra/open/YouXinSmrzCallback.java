/*
 * Real-name check callback that takes a success message or a failure code; showShiMingRenZhengView
 * stores it.
 */
package com.weldatra.open;

public interface YouXinSmrzCallback {

    void onSuccess(String msg);

    void onFailed(int code);
}
