package com.weldatra.open;

/**
 * Exit result: -2 the player confirmed the exit dialog, -4 logout from the personal centre.
 */
public class GPExitResult {

    /**
     * Public and mutable. MCApi sends -2, and the personal centre sends -4.
     */
    public int mResultCode;

    public GPExitResult(int resultCode) {
        this.mResultCode = resultCode;
    }
}
