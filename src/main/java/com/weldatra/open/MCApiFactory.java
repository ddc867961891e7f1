package com.weldatra.open;

/**
 * The SDK's entry point: one MCApi for the whole app.
 */
public class MCApiFactory {

    private static MCApi mcApi;

    public static MCApi getMCApi() {
        // Created on the first call; every later call returns the same object.
        if (mcApi == null) {
            mcApi = new MCApi();
        }
        return mcApi;
    }
}
