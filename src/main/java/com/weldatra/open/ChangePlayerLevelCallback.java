/*
 * Result callback for MCApi.changePlayerLevel, given as one string.
 */
package com.weldatra.open;

public interface ChangePlayerLevelCallback {

    void callback(String result);
}
