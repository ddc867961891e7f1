/*
 * Result callback for MCApi.submitRoleLogin, given as one string.
 */
package com.weldatra.open;

public interface SubmitRoleLoginCallback {

    void callback(String result);
}
