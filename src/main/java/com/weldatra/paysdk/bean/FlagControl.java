package com.weldatra.paysdk.bean;

/**
 * Set when the pay plug-in check has stopped a flow (plug-in missing or outdated).
 */
public class FlagControl {

    /**
     * One process-wide switch that starts false and stays set until some code clears it.
     */
    public static boolean flag = false;
}
