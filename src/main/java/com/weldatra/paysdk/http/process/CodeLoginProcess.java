/*
 * Sends a phone-number-plus-code login to the server. The caller stores the number and code
 * through the two setters, then calls post(). post() merges them with game, channel and device
 * details into a map, encodes the map with RequestParamUtil, and hands the body to a
 * CodeLoginRequest. That request posts to the code-login URL from MCHConstant and reports back
 * through the given Handler. If post() runs before the setters, phone and code go into the map as
 * null.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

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

public class CodeLoginProcess {
	private static final String TAG = "LoginProcess";
	/**
	 * Filled by setAccount, not by a setter of its own name, and sent under the key "phone".
	 */
	private String phoneNumber;
	private String code;
		

	public void setAccount(String account) {
		this.phoneNumber = account;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns without any network call in three cases: handler is null, the encoded param string
	 * is empty, or the body entity cannot be built.
	 */
	public void post(Handler handler, Context context) {

		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		// The int 1 concatenated with "" yields the fixed string "1".
		map.put("sdk_platform", 1 + "");
		map.put("phone", phoneNumber);
		map.put("code", code);
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("game_name", ChannelAndGameInfo.getInstance().getGameName());
		map.put("game_appid", ChannelAndGameInfo.getInstance().getGameAppId());
		// device and imei below both carry the same getDeviceNo value.
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
		map.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());		
		map.put("imei",MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("system_version",MCApiFactory.getMCApi().getOS());
		map.put("device_name",MCApiFactory.getMCApi().getPhoneModel());
		map.put("net_operator",MCApiFactory.getMCApi().getNetOperator(MCApiFactory.getMCApi().getContext()));
		map.put("net_model",MCApiFactory.getMCApi().getNetMode(MCApiFactory.getMCApi().getContext()));
		Log.i("youxin", "login device===" + MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		// only the keys are logged, the map holds the login code
		Log.i("youxin", "login device map==" + map.keySet());
		String param = RequestParamUtil.getRequestParamString(map);
		if (TextUtils.isEmpty(param)) {
			MCLog.e(TAG, "fun#post param is null");
			return;
		}

		RequestParams params = new RequestParams();
		try {
			MCLog.w(TAG, "fun#post postSign:" + map.keySet());
			// If StringEntity throws UnsupportedEncodingException, params is set to null, so the
			// branch below logs an error instead of posting.
			StringEntity entity = new StringEntity(param);
			params.setBodyEntity(entity);
			Log.i("youxin", "params===" + params);
		} catch (UnsupportedEncodingException e) {
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		if (params != null) {
			// Phone and code are passed to the request object as well as being in the body.
			CodeLoginRequest request = new CodeLoginRequest(handler,phoneNumber,code);
			request.post(MCHConstant.getInstance().getYouXinCodeLoginUrl(), params, context);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
		
	}

}
