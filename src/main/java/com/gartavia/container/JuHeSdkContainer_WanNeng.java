/*
 * Adapts one channel SDK, reached through MCApiFactory.getMCApi(), to the IContainer interface
 * that the rest of the game calls. doChannelInit (or onCreate) stores the Activity that later
 * calls pass to the SDK. doChannelInit reads the channel settings from channel_config.xml and
 * starts the SDK. doChannelLogin captures the account id and token, and doChannelSubmitGameData
 * caches the role and server fields. doChannelPay and doChannelShiMing then read those cached
 * values, so their order matters. SDK result codes are turned into success or failure calls on the
 * game's callback objects, and lifecycle events control the SDK's floating window.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.weldatra.open.AnnounceTimeCallBack;
import com.weldatra.open.ChangePlayerLevelCallback;
import com.weldatra.open.ChangeRoleNameCallback;
import com.weldatra.open.GPExitResult;
import com.weldatra.open.GPSDKInitResult;
import com.weldatra.open.GPUserResult;
import com.weldatra.open.IGPExitObsv;
import com.weldatra.open.IGPSDKInitObsv;
import com.weldatra.open.IGPUserObsv;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.OrderInfo;
import com.weldatra.open.PayCallback;
import com.weldatra.open.SubmitRoleLoginCallback;
import com.weldatra.open.YouXinSmrzCallback;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.TextUtils;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeXmlTools;

/**
 * Keeps per-session state in plain fields with no locking, so every method is expected to run on
 * the same thread as the SDK callbacks. Fields left unset stay null until the call that fills them
 * has run.
 */
public class JuHeSdkContainer_WanNeng implements IContainer {

    /**
     * Guards against overlapping login requests: set when startlogin is issued and cleared by the
     * login result, logout or account switch.
     */
    private boolean isLogining = false;
    private boolean isLandScape = false;
    private Activity activity;
    /**
     * Holds the callback from the most recent doChannelLogin; doChannelShiMing reports to it for
     * flags 1 and 3, so it is null if no login was requested first.
     */
    private OnChannelLoginCallback lcb;
    private OnPayCallBack pcb;
    /**
     * Filled only by a login result with code 1; the token is also passed to the real-name view.
     */
    private String userid_WanNeng, username_WanNeng, accesstokenString;
    /**
     * Written by doChannelSubmitGameData and read by doChannelPay and the role-login submit; pay
     * sends null role and server values if no game data was submitted first.
     */
    private String role_id, role_level, role_name, server_id, server_name;
    private String ChannelId, ChannelName, GameId, GameName, GameAppId, APPSecret, SDKURL;
    /**
     * Registered with the SDK during init; only result code -4 is acted on, by logging, and every
     * other code is ignored.
     */
    private IGPExitObsv mExitObsvPerson = new IGPExitObsv() {
        @Override
        public void onExitFinish(GPExitResult gpExitResult) {
            switch (gpExitResult.mResultCode) {
                case -4:
                    // 用户从个人中心退出
                    Log.i("WanNeng", "退出回调:执行SDK个人中心退出方法");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles timing notices by logging "1", "2" or "3"; a null, empty or any other result string
     * does nothing.
     */
    private AnnounceTimeCallBack announceTimeCallBack = new AnnounceTimeCallBack() {
        @Override
        public void callback(String result) {
            Log.i("WanNeng", "result: " + result);
            if (!TextUtils.isEmpty(result)) {
                if ("1".equals(result)) {
                    Log.i("WanNeng", "第一次到时通知");
                }
                if ("2".equals(result)) {
                    Log.i("WanNeng", "第二次到时通知");
                }
                if ("3".equals(result)) {
                    Log.e("WanNeng", "时间到，停止计时。");
                }
            }
        }
    };

    @Override
    public String getChannelSdkVersion() {
        Log.d("WanNeng", "do WanNeng getChannelSdkVersion=="
                + MCHConstant.getYouxinsdkVersion());
        // The version is read from MCHConstant again rather than reusing the logged value.
        return MCHConstant.getYouxinsdkVersion();
    }

    @Override
    public void doChannelInit(Activity activity, final OnInitCallBack icb) {
        // Stores the Activity here too, so init works even if onCreate was not forwarded.
        this.activity = activity;
        Log.d("WanNeng", "do WanNeng init");

        // Each key is looked up in channel_config.xml under a Channel_WanNeng_ prefix; a missing
        // key leaves whatever readXmlMsg returns for it.
        ChannelId = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_WanNeng_ChannelId");
        ChannelName = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_WanNeng_ChannelName");
        GameId = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_WanNeng_GameId");
        GameName = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_WanNeng_GameName");
        GameAppId = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_WanNeng_GameAppId");
        APPSecret = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_WanNeng_APPSecret");
        SDKURL = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_WanNeng_SDKURL");

        MCHConstant.getInstance().setBaseUrl(SDKURL);
        MCApiFactory.getMCApi().setParams(ChannelId, ChannelName,   //setParams设置参数
                GameId, GameName, GameAppId, APPSecret);

        MCApiFactory.getMCApi().init(activity, new IGPSDKInitObsv() {
            @Override
            public void onInitFinish(GPSDKInitResult result) {
                Log.i("WanNeng", "进入初始化回调接口：result.mInitErrCode===" + result.mInitErrCode);
                // Only codes 1, -3, -1 and -2 reach icb; any other code calls neither
                // onInitSuccess nor onInitFailed, so the caller gets no answer.
                switch (result.mInitErrCode) {
                    case 1: //初始化成功
                        Log.i("WanNeng", "初始化成功  GPSDKInitResult.GPInitErrorCodeNone==1");
                        icb.onInitSuccess(null);
                        break;
                    case -3:          //初始化时网络异常
                        Log.i("WanNeng", "网络异常，请检查");
                        // The code is passed as both first and third argument, e.g. "-3", with the
                        // message between them.
                        icb.onInitFailed("-3", "网络有问题，请检查", "-3");
                        Toast.makeText(activity, "初始化失败，请检查网络或者参数配置", Toast.LENGTH_LONG).show();
                        break;
                    case -1:            //初始化配置错误，请检查
                        Log.i("WanNeng", "初始化配置错误，请检查");
                        icb.onInitFailed("-1", "初始化配置错误，请检查", "-1");
                        Toast.makeText(activity, "初始化失败，参数配置错误，请检查", Toast.LENGTH_LONG).show();
                        break;
                    case -2:
                        Log.i("WanNeng", "SDK需要更新");
                        icb.onInitFailed("-2", "SDK需要更新", "-2");
                        break;
                    default:
                        break;
                }
            }
        }, true);
        MCApiFactory.getMCApi().initExitFromPersonInfoParams(mExitObsvPerson);

        Log.d("WanNeng", "do WanNeng init 11111111111");

    }

    @Override
    public void doChannelLogin(final OnChannelLoginCallback lcb) {
        Log.d("WanNeng", "do WanNeng login");
        // The field is replaced even when a login is already running; the running request still
        // reports to the callback captured when it started.
        this.lcb = lcb;

        // A second call while a login is pending sends no new request and gets no callback of its
        // own.
        if (!isLogining) {
            isLogining = true;
            MCApiFactory.getMCApi().startlogin(activity, new IGPUserObsv() {

                @Override
                public void onFinish(GPUserResult result) {
                    // Cleared before the code is examined, so a later doChannelLogin can start a
                    // new request whatever the outcome.
                    isLogining = false;
                    switch (result.getmErrCode()) {
                        case 1:

                            // Code 1 is success: the account number becomes the channel user id
                            // and the token is kept for pay and real-name calls.
                            String uid = result.getAccountNo();
                            String token = result.getToken();
                            Log.w("WanNeng", "userid = " + uid + "， token = " + token);
                            userid_WanNeng = uid;
                            accesstokenString = token;
                            username_WanNeng = result.getAccount();


                            ChannelUserInfo userInfo = new ChannelUserInfo();
                            // The device id field always carries the fixed tag "WanNengsdk", not a
                            // real device id.
                            userInfo.setChannel_deviceid("WanNengsdk");
                            userInfo.setChannel_token(accesstokenString);
                            userInfo.setChannel_userid(userid_WanNeng);
                            userInfo.setChannel_username(username_WanNeng);

                            lcb.onLoginSuccess(userInfo);

                            // The floating window is shown only after the game has been told of
                            // the login.
                            MCApiFactory.getMCApi().startFloating(activity);
                            break;
                        case -1://登录失败
                            Log.w("WanNeng", "登录失败");
                            lcb.onLoginFailed("-1", "登录失败", "-1");
                            break;

                        // The SDK also reports logout through this observer, as code 2, which
                        // hides the float and calls onLogoutSuccess.
                        case 2:
                            MCApiFactory.getMCApi().stopFloating(activity);
                            lcb.onLogoutSuccess("channel WanNengsdk logout");
                            Log.i("WanNeng", "登出成功");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void doChannelSwitchAccount(OnLogoutCallBack logoutcb) {
        // Resetting the flag lets the next doChannelLogin start a new request even if an old one
        // never returned.
        isLogining = false;
        MCApiFactory.getMCApi().loginout(activity);
        // Success is reported right after loginout is called, without waiting for any SDK result.
        logoutcb.onLogoutSuccess("channel WanNengsdk logout");
    }

    @Override
    public void doChannelLogout(OnLogoutCallBack logoutcb) {
        Log.d("WanNeng", "do WanNeng logout");
        isLogining = false;
        MCApiFactory.getMCApi().loginout(activity);

        logoutcb.onLogoutSuccess("channel WanNengsdk logout");
    }

    @Override
    public void doChannelShowGameCenter() {
    }

    @Override
    public void doChannelShowFloat() {
        Log.d("WanNeng", "do WanNeng doChannelShowFloat1");
        // Uses the Activity stored by init or onCreate; the overload below uses the one passed in.
        MCApiFactory.getMCApi().startFloating(activity);
    }

    @Override
    public void doChannelShowFloat(Activity activity) {
        Log.d("WanNeng", "do WanNeng doChannelShowFloat2");
        MCApiFactory.getMCApi().startFloating(activity);
    }

    @Override
    public void doChannelHideFloat() {
        // Only logs; the floating window is left as it is, so the hide-then-show pairs in
        // doChannelShiMing just call startFloating.
        Log.d("WanNeng", "do WanNeng doChannelHideFloat");
    }

    @Override
    public void doChannelPay(JuHePayInfo payInfo, final OnPayCallBack pcb) {
        Log.d("WanNeng", "do WanNeng Pay");
        this.pcb = pcb;

        OrderInfo order = new OrderInfo();
        order.setProductName(payInfo.getProductName());
        order.setProductDesc(payInfo.getProductName());
        // The price string must parse as a whole number, e.g. "6" gives 6 * 100 = 600; a value
        // such as "6.00" makes parseInt throw NumberFormatException out of this method.
        order.setAmount(Integer.parseInt(payInfo.getProductPrice()) * 100);
        // The aggregator's order id travels as extend info, and the product name is reused as the
        // description.
        order.setExtendInfo(payInfo.getJuHeOrderId());
        order.setGameServerId(server_id);
        order.setProductId(payInfo.getProductId());
        order.setServerName(server_name);
        order.setRoleId(role_id);
        order.setRoleName(role_name);

        order.setUserId(userid_WanNeng);
        MCApiFactory.getMCApi().pay(activity, order, new PayCallback() {

            @Override
            public void callback(String errorcode) {
                // A null or empty code calls neither pay callback.
                if (!TextUtils.isEmpty(errorcode)) {
                    Log.w("WanNeng", errorcode);

                    // "0" and "1" both count as success, but only "0" shows a toast; "2" and every
                    // other code fail with the code given as both code and message.
                    if ("0".equals(errorcode)) {
                        Toast.makeText(activity, "支付成功  ", Toast.LENGTH_LONG).show();
                        pcb.onPaySuccess(errorcode);
                    } else if ("1".equals(errorcode)) {
                        pcb.onPaySuccess(errorcode);
                    } else if ("2".equals(errorcode)) {
                        pcb.onPayFailed(errorcode, errorcode, "");

                    } else {
                        pcb.onPayFailed(errorcode, errorcode, "");

                    }
                }
            }
        });
    }

    @Override
    public void doChannelSubmitGameData(JuHeGameData gameData, String dataType) {
        Log.d("WanNeng", "do WanNeng SubmitGameData " + dataType);
        // Every data type updates the cached role and server fields, even types that make no SDK
        // call below.
        role_id = gameData.getRoleId();
        role_name = gameData.getRoleName();
        server_id = gameData.getServerId();
        server_name = gameData.getServerName();
        role_level = gameData.getRoleLevel();

        Log.d("WanNeng", "do WanNeng SubmitGameData role_id==" + role_id
                + "/nrole_name==" + role_name + "/nserver_id==" + server_id + "/nserver_name==" + server_name
                + "/nrole_level==" + role_level + "/n");

        // Calling equals on dataType means a null type throws NullPointerException; unknown types
        // send nothing to the SDK.
        if (dataType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)) {
            // A newly created role is reported through changeRoleName with its id, name and
            // server.
            MCApiFactory.getMCApi().changeRoleName(role_id, role_name, server_id,
                    server_name, new ChangeRoleNameCallback() {

                        @Override
                        public void callback(String string) {
                        }
                    });
        } else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)) {
            MCApiFactory.getMCApi().changePlayerLevel(role_id, role_name, role_level,
                    server_id, server_name, new ChangePlayerLevelCallback() {

                        @Override
                        public void callback(String string) {
                        }
                    });
        } else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)) {
            // Role login also sends the stored user id and GameId; the two empty strings fill
            // arguments this adapter has no value for.
            MCApiFactory.getMCApi().submitRoleLogin(userid_WanNeng, GameId, server_id, server_name, role_id, role_name, role_level, "", "", new SubmitRoleLoginCallback() {

                @Override
                public void callback(String paramString) {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Stops the floating window on the Activity being destroyed, not the stored one.
        MCApiFactory.getMCApi().stopFloating(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Resume and stop are forwarded to the SDK; pause, start, restart and new intents are not.
        MCApiFactory.getMCApi().onResume();
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
        Log.d("WanNeng", "onStop  stopFloating");
        MCApiFactory.getMCApi().onStop(activity);

    }

    @Override
    public void onCreate(Activity activity) {
        // Replaces the stored Activity used by login, pay, float and real-name calls.
        this.activity = activity;
    }

    @Override
    public void doChannelAppExit(final OnAppExitCallBack exit) {

        // Code -1 is only logged; other codes apart from -2 do nothing, so the app keeps running.
        MCApiFactory.getMCApi().exitDialog(activity, new IGPExitObsv() { // 显示退出框
            @Override
            public void onExitFinish(GPExitResult exitResult) {
                switch (exitResult.mResultCode) {
                    case -1:
                        Log.e("WanNeng", "退出回调:调用退出弹框失败");
                        break;
                    case -2:
                        Log.e("WanNeng", "退出回调:退出方法回调1");
                        // Code -2 stops the float and finishes the Activity before killProcess
                        // ends the process.
                        MCApiFactory.getMCApi().stopFloating(activity);
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                        exit.ChannelSDKExit();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void doChannelShiMing(int flag, final OnShiMingCallBack smcb) {
        Log.d("WanNeng", "ShiMing start");
        // Sends the token saved at login; before any successful login it is null.
        MCApiFactory.getMCApi().showShiMingRenZhengView(activity, flag, accesstokenString, new YouXinSmrzCallback() {

            @Override
            public void onSuccess(String msg) {

                Log.d("WanNeng", "ShiMing onSuccess");

                // Flags 1 and 3 finish a login: success sends the saved user info to the stored
                // login callback and shows the float again. Flags 2 and 4 only report "success" or
                // "fail" to smcb, and any other flag reports nothing.
                if (flag == 1) {
                    ChannelUserInfo userInfo = new ChannelUserInfo();
                    userInfo.setChannel_deviceid("WanNengsdk");
                    userInfo.setChannel_token(accesstokenString);
                    userInfo.setChannel_userid(userid_WanNeng);
                    userInfo.setChannel_username(username_WanNeng);

                    lcb.onLoginSuccess(userInfo);
                    doChannelHideFloat();
                    doChannelShowFloat();
                } else if (flag == 2) {
                    smcb.onShiMingResult("success");
                } else if (flag == 3) {
                    ChannelUserInfo userInfo = new ChannelUserInfo();
                    userInfo.setChannel_deviceid("WanNengsdk");
                    userInfo.setChannel_token(accesstokenString);
                    userInfo.setChannel_userid(userid_WanNeng);
                    userInfo.setChannel_username(username_WanNeng);
                    lcb.onLoginSuccess(userInfo);
                    doChannelHideFloat();
                    doChannelShowFloat();
                } else if (flag == 4) {
                    smcb.onShiMingResult("success");
                }
            }

            @Override
            public void onFailed(int msg) {

                Log.d("WanNeng", "ShiMing onFailed");


                if (flag == 1) {
                    // A login-type failure passes "1" as its code and "-1" as its third argument,
                    // whatever int the SDK gave.
                    lcb.onLoginFailed("1", "实名认证失败", "-1");
                } else if (flag == 2) {
                    smcb.onShiMingResult("fail");
                } else if (flag == 3) {
                    lcb.onLoginFailed("1", "实名认证失败", "-1");
                } else if (flag == 4) {
                    smcb.onShiMingResult("fail");
                }

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d("WanNeng", "channel onRequestPermissionsResult");
        // Only request code 1 is handled, and only the first entry of grantResults is checked.
        if (requestCode == 1) {
            // an interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "请尽情玩耍吧~", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "限制后，无法使用第三方登录！", Toast.LENGTH_LONG).show();
            }
        }
    }

}
