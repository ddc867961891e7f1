/*
 * Declares the calls the framework makes on a channel container: version query, init, login,
 * account switch, logout, game centre, floating icon, payment, role-data submission, exit and
 * real-name check. It also receives the host activity's lifecycle events, activity results and
 * permission results. Results come back through the callback objects passed in. GameHostExample
 * shows the order it expects: onCreate and onResume are forwarded, then init runs, and login is
 * started from the init success callback.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

/**
 * What the JuHe framework calls on a channel container.
 */
public interface IContainer {

    String getChannelSdkVersion();

    /**
     * icb hears the outcome later; the example host starts login only from onInitSuccess.
     */
    void doChannelInit(Activity activity, OnInitCallBack icb);

    void doChannelLogin(OnChannelLoginCallback lcb);

    void doChannelSwitchAccount(OnLogoutCallBack logoutcb);

    void doChannelLogout(OnLogoutCallBack logoutcb);

    void doChannelShowGameCenter();

    void doChannelShowFloat();

    void doChannelShowFloat(Activity activity);

    void doChannelHideFloat();

    void doChannelPay(JuHePayInfo payInfo, OnPayCallBack pcb);

    void doChannelSubmitGameData(JuHeGameData gameData, String dataType);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onCreate(Activity activity);

    void doChannelAppExit(OnAppExitCallBack exit);

    void doChannelShiMing(int flag, OnShiMingCallBack smcb);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
