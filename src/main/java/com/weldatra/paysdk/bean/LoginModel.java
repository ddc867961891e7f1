/*
 * Turns a login outcome into a GPUserResult and passes it to the user observer registered with
 * MCApiFactory's API. Success sends code 1 with the user id, name and token, failure sends -1 with
 * nulls, and logout sends 2. On success the user id and account name are stored in the shared
 * models first. When savePwd is set, the name and password are also saved to the local user
 * database, all before the observer runs.
 */
package com.weldatra.paysdk.bean;

import com.weldatra.open.GPUserResult;
import com.weldatra.open.IGPUserObsv;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.db.YouXinUserDBManager;
import com.weldatra.paysdk.entity.UserLogin;

/**
 * Ends a login: sets the logged-in user and tells the observer that startlogin was given.
 */
public class LoginModel {

    private static LoginModel instance;

    public static LoginModel instance() {
        if (instance == null) {
            instance = new LoginModel();
        }
        return instance;
    }

    public void loginSuccess(boolean isLogin, boolean savePwd, UserLogin user) {
        PersonalCenterModel.getInstance().setUserId(user.getAccountUserId());
        PersonalCenterModel.getInstance().channelAndGame.setAccount(user.getUserName());
        if (savePwd) {
            YouXinUserDBManager.getInstance().addNormalUserInfo(user.getUserName(), user.getPassword(), "0", "0", "0", "no");
        }
        report(new GPUserResult(1, user.getAccountUserId(), user.getUserName(), user.getToken()));
    }

    public void loginFail() {
        report(new GPUserResult(-1, null, null, null));
    }

    /** The SDK's own logout (the personal centre's): code 2 through the login observer. */
    public void logout() {
        report(new GPUserResult(2, null, null, null));
    }

    /**
     * If no observer is registered, the result is dropped without any error.
     */
    private void report(GPUserResult result) {
        IGPUserObsv obsv = MCApiFactory.getMCApi().getUserObsv();
        if (obsv != null) {
            obsv.onFinish(result);
        }
    }
}
