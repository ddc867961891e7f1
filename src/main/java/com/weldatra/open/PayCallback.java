/*
 * Payment result callback stored by MCApi.pay; it takes an error code string.
 */
package com.weldatra.open;

public interface PayCallback {

    void callback(String errorcode);
}
