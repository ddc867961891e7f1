/*
 * Passed to doChannelAppExit; the container reports the exit through ChannelSDKExit.
 */
package com.gartavia.callback;

public interface OnAppExitCallBack {

    void ChannelSDKExit();
}
