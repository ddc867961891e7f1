/*
 * Login observer that MCApi.startlogin stores and getUserObsv returns.
 */
package com.weldatra.open;

public interface IGPUserObsv {

    void onFinish(GPUserResult result);
}
