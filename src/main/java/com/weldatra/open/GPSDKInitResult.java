package com.weldatra.open;

/**
 * Init result: 1 done, -1 configuration error, -2 update needed, -3 network error.
 */
public class GPSDKInitResult {

    /**
     * Set by MCApi.init from the update check's reply: 1, -1, -2 or -3.
     */
    public int mInitErrCode;

    public GPSDKInitResult(int initErrCode) {
        this.mInitErrCode = initErrCode;
    }
}
