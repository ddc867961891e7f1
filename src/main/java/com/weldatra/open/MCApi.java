/*
 * Exposes the SDK to the game's channel layer as one shared object; the constructor is
 * package-private and MCApiFactory builds the instance. init records the activity as the context
 * that later calls use, prepares storage and start-up work, and turns the update check's reply
 * into an init result on the main thread. Login, payment and the real-name check each start an SDK
 * screen and store the observer or callback passed in, which replaces any earlier one and is read
 * back through a getter. The floating icon is a single dialog: startFloating replaces it, onStop
 * hides it, onResume shows it again, and stopFloating or loginout dismisses it.
 */
package com.weldatra.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.weldatra.paysdk.activity.TransparencyActivity;
import com.weldatra.paysdk.activity.YouXinAutoLoginActivity;
import com.weldatra.paysdk.activity.YouXinSmrzActivity;
import com.weldatra.paysdk.activity.YouXinWebPayActivity;
import com.weldatra.paysdk.bean.ChangePlayerLevel;
import com.weldatra.paysdk.bean.ChangeRoleName;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.SubmitRoleLogin;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.db.YouXinUserDBManager;
import com.weldatra.paysdk.dialog.YouXinFloatDialog;
import com.weldatra.paysdk.http.process.CheckYouXinUpdateProcess;
import com.weldatra.paysdk.makchiu.CheckDeviceInitializer;
import com.weldatra.paysdk.makchiu.LogoInitializer;
import com.weldatra.paysdk.makchiu.MakInitializer;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;

/**
 * The SDK's calls, as MCApiFactory.getMCApi() gives them to the game's channel layer.
 */
public class MCApi {

    /**
     * Only init assigns this; the role-data calls pass it on, so it is null for them until init
     * has run.
     */
    private Context context;
    /**
     * Holds the observer from the latest startlogin call; each call replaces it.
     */
    private IGPUserObsv userObsv;
    private IGPExitObsv exitObsvPerson;
    /**
     * Holds the callback from the latest pay call, which getPck returns.
     */
    private PayCallback pck;
    /**
     * Holds the callback from the latest showShiMingRenZhengView call.
     */
    private YouXinSmrzCallback smrzCallback;
    /**
     * Holds at most one floating dialog; it is null when none is up or after a dismiss.
     */
    private YouXinFloatDialog floatDialog;

    /**
     * Package-private, so code outside this package gets the instance from MCApiFactory.
     */
    MCApi() {
    }

    public void setParams(String channelId, String channelName, String gameId, String gameName,
                          String gameAppId, String appSecret) {
        // Values go into the ChannelAndGameInfo singleton, and init reads the game app id from
        // there, so calling this first lets init see it.
        ChannelAndGameInfo.getInstance().setParams(channelId, channelName, gameId, gameName, gameAppId, appSecret);
    }

    /**
     * Starts the SDK: files folder and saved accounts, the three start-up fetches, then the
     * update check, whose answer gives the init result (1, -1 configuration, -2 update, -3 network).
     */
    public void init(Activity activity, final IGPSDKInitObsv obsv, boolean isDebug) {
        MCLog.isDebug = isDebug;
        context = activity;
        MCHConstant.YXGameSDK_File_Root_Path = activity.getFilesDir().getAbsolutePath();
        YouXinUserDBManager.getInstance().init(activity);
        MakInitializer.getInstance().initJBY(ChannelAndGameInfo.getInstance().getGameAppId(), activity);
        LogoInitializer.getInstance().initLogo(activity);
        CheckDeviceInitializer.getInstance().initcheckdevice(activity);

        CheckYouXinUpdateProcess update = new CheckYouXinUpdateProcess();
        update.setAppVersion(MCHConstant.getYouxinsdkVersion());
        // This handler is bound to the main looper, so the observer runs on the main thread
        // whichever thread produced the reply.
        update.post(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // "0": no update; otherwise the update reply with code 1 or 2
                        // Worked case: obj "0" gives 1, and any other obj, null included, gives
                        // -2.
                        obsv.onInitFinish(new GPSDKInitResult("0".equals(msg.obj) ? 1 : -2));
                        break;
                    case 0:
                        obsv.onInitFinish(new GPSDKInitResult(-3));
                        break;
                    case 50:
                        obsv.onInitFinish(new GPSDKInitResult(-1));
                        break;
                    // Any other what value is ignored, so the observer gets no result for it.
                    default:
                        break;
                }
            }
        }, activity);
    }

    public void initExitFromPersonInfoParams(IGPExitObsv exitObsv) {
        // The personal centre screen reads this back and reports -4 through it on logout.
        this.exitObsvPerson = exitObsv;
    }

    public IGPExitObsv getExitObsvPerson() {
        return exitObsvPerson;
    }

    public void startlogin(Activity activity, IGPUserObsv obsv) {
        this.userObsv = obsv;
        // Any non-null result from getAllUserInfo opens the auto-login screen; only null opens the
        // login screen.
        Class<?> screen = YouXinUserDBManager.getInstance().getAllUserInfo() != null
                ? YouXinAutoLoginActivity.class : TransparencyActivity.class;
        activity.startActivity(new Intent(activity, screen));
    }

    public IGPUserObsv getUserObsv() {
        return userObsv;
    }

    /** Ends the session: the logged-in user cleared, the floating icon gone. */
    public void loginout(Activity activity) {
        PersonalCenterModel.getInstance().setUserId(null);
        ChannelAndGameInfo.getInstance().setAccount(null);
        ChannelAndGameInfo.getInstance().setPhoneNumber(null);
        // stopFloating does nothing when no dialog is up, so logout also works before a float was
        // ever shown.
        stopFloating(activity);
    }

    /** Shows the floating icon over the activity, docked left half way down. */
    public void startFloating(Activity activity) {
        // Dismissing first keeps a single dialog; otherwise the old one would stay up with no
        // reference left to close it.
        stopFloating(activity);
        floatDialog = new YouXinFloatDialog(activity, 1, 0.5f);
        floatDialog.show();
    }

    public void stopFloating(Activity activity) {
        if (floatDialog != null) {
            floatDialog.dismiss();
            // Cleared so onStop and onResume no longer touch a dismissed dialog.
            floatDialog = null;
        }
    }

    public void onStop(Activity activity) {
        if (floatDialog != null) {
            // hide keeps the dialog object, so onResume can show it again; only stopFloating
            // discards it.
            floatDialog.hide();
        }
    }

    public void onResume() {
        if (floatDialog != null) {
            floatDialog.show();
        }
    }

    public void pay(Activity activity, OrderInfo order, PayCallback callback) {
        // Replaces any earlier payment callback; getPck returns the latest one.
        this.pck = callback;
        ChannelAndGameInfo info = ChannelAndGameInfo.getInstance();
        Intent intent = new Intent(activity, YouXinWebPayActivity.class);
        intent.putExtra("user_id", order.getUserId());
        // The amount in fen is sent as text, so 600 becomes "600".
        intent.putExtra("price", String.valueOf(order.getAmount()));
        intent.putExtra("title", order.getProductName());
        intent.putExtra("body", order.getProductDesc());
        intent.putExtra("game_id", info.getGameId());
        intent.putExtra("game_appid", info.getGameAppId());
        intent.putExtra("extend", order.getExtendInfo());
        intent.putExtra("sdk_version", MCHConstant.getYouxinsdkVersion());
        intent.putExtra("server_id", order.getGameServerId());
        intent.putExtra("server_name", order.getServerName());
        intent.putExtra("game_player_id", order.getRoleId());
        intent.putExtra("game_player_name", order.getRoleName());
        intent.putExtra("product_id", order.getProductId());
        activity.startActivity(intent);
    }

    public PayCallback getPck() {
        return pck;
    }

    public void changeRoleName(String roleId, String roleName, String serverId, String serverName,
                               ChangeRoleNameCallback callback) {
        // Uses the context saved by init, not an activity argument.
        new ChangeRoleName("1", roleId, roleName, serverId, serverName, callback).changeWithServerId(context);
    }

    public void changePlayerLevel(String roleId, String roleName, String roleLevel, String serverId,
                                  String serverName, ChangePlayerLevelCallback callback) {
        new ChangePlayerLevel("2", roleId, roleName, roleLevel, serverId, serverName, callback).changeWithServerId(context);
    }

    public void submitRoleLogin(String userId, String gameId, String serverId, String serverName,
                                String roleId, String roleName, String roleLevel, String promoteId,
                                String sdkVersion, SubmitRoleLoginCallback callback) {
        new SubmitRoleLogin("3", userId, gameId, serverId, serverName, roleId, roleName, roleLevel,
                promoteId, sdkVersion, callback).submit(context);
    }

    /** Asks the player to confirm leaving the game: confirm answers -2, cancel closes the dialog. */
    public void exitDialog(Activity activity, final IGPExitObsv obsv) {
        new AlertDialog.Builder(activity)
                .setTitle(MCHInflaterUtils.getString(activity, "youxin_tips"))
                .setMessage(MCHInflaterUtils.getString(activity, "youxin_exit_confirm"))
                .setPositiveButton(MCHInflaterUtils.getString(activity, "youxin_submit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        obsv.onExitFinish(new GPExitResult(-2));
                    }
                })
                .setNegativeButton(MCHInflaterUtils.getString(activity, "youxin_str_cancel"), null)
                .show();
    }

    public void showShiMingRenZhengView(Activity activity, int flag, String token, YouXinSmrzCallback callback) {
        // Replaces any earlier real-name callback; the screen receives the token and flag as
        // extras.
        this.smrzCallback = callback;
        Intent intent = new Intent(activity, YouXinSmrzActivity.class);
        intent.putExtra("YouXin_AccessToken", token);
        intent.putExtra("YouXin_Identify_Flag", flag);
        activity.startActivity(intent);
    }

    public YouXinSmrzCallback getSmrzCallback() {
        return smrzCallback;
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceNo(Context context) {
        // Returns the device's ANDROID_ID from secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getOS() {
        return Build.VERSION.RELEASE;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getNetOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when the telephony service is unavailable.
        return tm != null ? tm.getNetworkOperatorName() : "";
    }

    public String getNetMode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns an empty string when there is no connectivity service or no active network;
        // otherwise it returns a type name such as "WIFI".
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null ? info.getTypeName() : "";
    }

    public String getWeldaTraVersion() {
        return MCHConstant.getYouxinsdkVersion();
    }
}
