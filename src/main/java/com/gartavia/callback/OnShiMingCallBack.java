/*
 * Passed to doChannelShiMing; it receives the result as one string.
 */
package com.gartavia.callback;

public interface OnShiMingCallBack {

    void onShiMingResult(String result);
}
