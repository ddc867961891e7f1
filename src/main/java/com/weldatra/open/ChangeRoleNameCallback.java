/*
 * Result callback for MCApi.changeRoleName, given as one string.
 */
package com.weldatra.open;

public interface ChangeRoleNameCallback {

    void callback(String result);
}
