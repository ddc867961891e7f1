/*
 * Builds a form-encoded body from the account and password, the game and channel values in
 * ChannelAndGameInfo and the device details from the MC API. It then hands the body to
 * CodeLoginRequest, which sends it to the login URL and reports to the handler. setAccount and
 * setPassword must come before post. CodeLoginRequest also receives the account and password
 * directly, separate from the body.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.CodeLoginRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Account and password login. The reply has the code login's form, so CodeLoginRequest handles
 * it: 1 logged in, 103 device to verify, 2 failed with the server's message.
 */
public class LoginProcess {
	private static final String TAG = "LoginProcess";
	private String account;
	private String password;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void post(Handler handler, Context context) {
		// With no handler the method only logs and sends no request.
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		// Device details are read through the SDK's application context, not the context passed
		// in, which is used only for the request.
		Context appContext = MCApiFactory.getMCApi().getContext();
		Map<String, String> map = new HashMap<String, String>();
		map.put("sdk_platform", "1");
		map.put("account", account);
		map.put("password", password);
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("game_name", ChannelAndGameInfo.getInstance().getGameName());
		map.put("game_appid", ChannelAndGameInfo.getInstance().getGameAppId());
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
		map.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
		// The device and imei fields carry the same device number.
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(appContext));
		map.put("imei", MCApiFactory.getMCApi().getDeviceNo(appContext));
		map.put("system_version", MCApiFactory.getMCApi().getOS());
		map.put("device_name", MCApiFactory.getMCApi().getPhoneModel());
		map.put("net_operator", MCApiFactory.getMCApi().getNetOperator(appContext));
		map.put("net_model", MCApiFactory.getMCApi().getNetMode(appContext));

		RequestParams params = new RequestParams();
		try {
			// This body is built here directly, not through VerificationCodeProcess.body. So an
			// empty login URL is not checked, and an encoding failure only logs and returns
			// without sending anything to the handler.
			params.setBodyEntity(new StringEntity(RequestParamUtil.getRequestParamString(map)));
		} catch (UnsupportedEncodingException e) {
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
			return;
		}
		new CodeLoginRequest(handler, account, password).post(MCHConstant.getInstance().getLoginUrl(), params, context);
	}
}
